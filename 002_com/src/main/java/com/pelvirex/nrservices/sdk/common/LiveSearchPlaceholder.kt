/*
 * Holds a search placeholder with optional stations; every field has a default.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrstations.common.StationLocation

/**
 * Id used when none is given.
 */
val DEFAULT_SEARCH_ID = 998L

data class LiveSearchPlaceholder(
    val id: Long = DEFAULT_SEARCH_ID,
    val originStation: StationLocation? = null,
    val destinationStation: StationLocation? = null,
)
