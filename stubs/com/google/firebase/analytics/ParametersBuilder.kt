// Stand-in for Firebase Analytics' Kotlin parameter builder (Google services that can't be had
// here): its String and Long overloads (the ones called here), gathered into a Bundle that logEvent
// hands to FirebaseAnalytics.logEvent.
package com.google.firebase.analytics

import android.os.Bundle

class ParametersBuilder {
    val bundle = Bundle()

    fun param(key: String, value: String) = bundle.putString(key, value)
    fun param(key: String, value: Long) = bundle.putLong(key, value)
}

inline fun FirebaseAnalytics.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    logEvent(name, ParametersBuilder().apply(block).bundle)
}
