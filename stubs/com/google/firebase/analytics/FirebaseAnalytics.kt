// Stand-in for Firebase Analytics (Google services that can't be had here): one instance per
// process that records each event it is handed (name and parameters) in loggedEvents, in order,
// instead of sending it.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    private val events = mutableListOf<Pair<String, Bundle?>>()

    /** The events logged so far, oldest first: name and parameters. */
    val loggedEvents: List<Pair<String, Bundle?>>
        get() = synchronized(events) { events.toList() }

    /**
     * No name checks here; Firebase drops events whose names break its rules, such as over 40
     * characters.
     */
    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(name to params?.let { Bundle(it) }) }
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
        const val SELECT_ITEM = "select_item"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
        const val SCREEN_CLASS = "screen_class"
        const val ORIGIN = "origin"
        const val DESTINATION = "destination"
        const val VALUE = "value"
        const val METHOD = "method"
        const val ITEM_ID = "item_id"
        const val ITEM_NAME = "item_name"
        const val ITEM_CATEGORY = "item_category"
        const val ITEM_LIST_NAME = "item_list_name"
        const val INDEX = "index"
        const val START_DATE = "start_date"
    }

    companion object {
        private val default by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = default
    }
}
