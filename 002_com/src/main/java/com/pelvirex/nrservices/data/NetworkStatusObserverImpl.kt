/*
 * Answers connectivity by asking Konnection each time it is called, keeping no state of its own.
 * It logs a debug message on entry and another with the result.
 */
package com.pelvirex.nrservices.data

import dev.tmapps.konnection.Konnection
import io.github.aakira.napier.Napier

class NetworkStatusObserverImpl(private val konnection: Konnection) : NetworkStatusObserver {
    companion object {
        private const val TAG = "NetworkStatusObserverImpl"
    }

    override fun isConnected(): Boolean {
        Napier.d(tag = TAG) { "isConnected enter" }
        // Each call queries Konnection afresh; no earlier value is cached.
        val isConnected = konnection.isConnected()
        Napier.d(tag = TAG) { "returning: $isConnected" }
        return isConnected
    }
}
