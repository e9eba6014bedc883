/*
 * Holds a route search's origin, destination, via and avoid stations; each is null until chosen.
 */
package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrstations.common.StationLocation

data class RoutePlannerStations(
    val origin: StationLocation? = null,
    val destination: StationLocation? = null,
    val viaStation: StationLocation? = null,
    val avoidStation: StationLocation? = null
)
