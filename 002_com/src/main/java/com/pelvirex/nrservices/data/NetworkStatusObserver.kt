/*
 * Reports whether a network connection exists at the moment of the call.
 */
package com.pelvirex.nrservices.data

interface NetworkStatusObserver {
    fun isConnected(): Boolean
}
