package com.pelvirex.nrservices.common

public const val NUM_SERVICES_REQ = 10L
public const val MAX_SERVICES_REQ = 100L

/**
 * Represents a time window in minutes used for historical filtering of request results.
 */
public const val MAX_HISTORICAL_TIME_WINDOW_MINS = -120L

public const val DISPLAY_SERVICES_REQ = 4L

/**
 * The defaults ask for 10 services at zero offset, with expanded data and a forced refresh.
 */
public data class ServiceRequestOptions(
    public val numServices: Long = NUM_SERVICES_REQ,
    public val timeOffset: Long = 0,
    public val expandedDataSet: Boolean = true,
    public val forceRefresh: Boolean = true,
)
