/*
 * Reports a throwable with an optional message and string key-value pairs.
 */
package com.pelvirex.nrservices.analytics

/**
 * Crash reporting abstraction.
 */
interface KmpCrashReporter {
    fun recordException(throwable: Throwable, message: String? = null, keys: Map<String, String> = emptyMap())
}
