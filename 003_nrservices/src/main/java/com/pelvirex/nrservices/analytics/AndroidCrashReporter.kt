/*
 * Sends caught exceptions to Firebase Crashlytics with an optional log line and custom keys,
 * logging each one through Napier first. When no Firebase app is registered for the app context,
 * it only logs an error and returns.
 */
package com.pelvirex.nrservices.analytics

import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelvirex.nrservices.shared.appContext
import io.github.aakira.napier.Napier

class AndroidCrashReporter : KmpCrashReporter {

    companion object {
        private const val TAG = "AndroidCrashReporter"
    }

    private val crashlytics get() = FirebaseCrashlytics.getInstance()

    /**
     * Evaluated once on first use and kept for this instance's lifetime.
     */
    private val isFirebaseInitialized: Boolean by lazy {
        FirebaseApp.getApps(appContext).isNotEmpty()
    }

    override fun recordException(throwable: Throwable, message: String?, keys: Map<String, String>) {
        if (!isFirebaseInitialized) {
            Napier.e("recordException: Firebase not configured", tag = TAG)
            return
        }
        Napier.e("recordException", throwable, tag = TAG)
        if (!message.isNullOrBlank()) crashlytics.log(message)
        // Keys are set before recordException so the report carries them.
        keys.forEach { (key, value) -> crashlytics.setCustomKey(key, value) }
        crashlytics.recordException(throwable)
    }
}
