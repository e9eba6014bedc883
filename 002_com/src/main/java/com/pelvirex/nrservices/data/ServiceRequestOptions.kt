/*
 * Bundles the settings for a services request; the defaults ask for NUM_SERVICES_REQ (10) services
 * at offset zero, with expanded data and a forced refresh.
 */
package com.pelvirex.nrservices.data

data class ServiceRequestOptions(
    val numServices: Long = NUM_SERVICES_REQ,
    val timeOffset:Long = 0,
    val expandedDataSet: Boolean = true,
    val forceRefresh: Boolean = true) {
}

const val NUM_SERVICES_REQ = 10L
const val MAX_SERVICES_REQ = 100L
const val MAX_HISTORICAL_TIME_WINDOW =  -(2L * 60L)
const val DISPLAY_SERVICES_REQ = 4L
