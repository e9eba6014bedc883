// Stand-in for Firebase Crashlytics (Google services that can't be had here): one instance per
// process that records what it is handed instead of sending it: log lines in logs, custom keys
// (the latest value of each) in customKeys, reported throwables in recordedExceptions.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {

    private val logLines = mutableListOf<String>()
    private val keys = linkedMapOf<String, String>()
    private val exceptions = mutableListOf<Throwable>()

    val logs: List<String> get() = synchronized(this) { logLines.toList() }
    val customKeys: Map<String, String> get() = synchronized(this) { keys.toMap() }
    val recordedExceptions: List<Throwable> get() = synchronized(this) { exceptions.toList() }

    fun log(message: String) {
        synchronized(this) { logLines.add(message) }
    }

    fun setCustomKey(key: String, value: String) {
        // Only String values; Crashlytics also has Boolean, Int, Long, Float and Double overloads.
        synchronized(this) { keys[key] = value }
    }

    fun recordException(throwable: Throwable) {
        synchronized(this) { exceptions.add(throwable) }
    }

    companion object {
        private val default by lazy { FirebaseCrashlytics() }

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = default
    }
}
