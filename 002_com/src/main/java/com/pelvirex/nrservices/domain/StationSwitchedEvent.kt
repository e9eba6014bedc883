/*
 * Carries the two stations of a switch; only the first may be null.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrstations.common.StationLocation

data class StationSwitchedEvent(
    val station1: StationLocation?,
    val station2: StationLocation
)
