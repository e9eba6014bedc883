/*
 * Pairs optional origin and destination stations; either defaults to null when unset.
 */
package com.pelvirex.nrservices.viewmodels.search

import com.pelvirex.nrstations.common.StationLocation

data class LiveSearchStations(
    val origin: StationLocation? = null,
    val destination: StationLocation? = null
)
