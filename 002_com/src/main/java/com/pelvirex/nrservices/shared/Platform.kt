/*
 * Reports the Android SDK level, and logs heap usage after requesting garbage collection.
 */
package com.pelvirex.nrservices.shared

import android.os.Build
import io.github.aakira.napier.Napier

class Platform {
    val platform: String = "Android ${Build.VERSION.SDK_INT}"

    // sampled at each read
    private val memUsage: Long
        get() = Runtime.getRuntime().run { totalMemory() - freeMemory() }

    fun gcCollectAndPrint(message: (() -> String)? = null) {
        Runtime.getRuntime().gc()
        // Bytes divided by 1,048,576 give megabytes, e.g. 2,097,152 bytes logs 2.0.
        val usage = memUsage / 1.048576E6
        // The message and a trailing space appear only when a message is supplied.
        Napier.d { "${message?.invoke()?.plus(" ") ?: ""}memUsage: $usage MB" }
    }
}
