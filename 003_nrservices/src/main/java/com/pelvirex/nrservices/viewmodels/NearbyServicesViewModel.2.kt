package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrstations.common.StationDistance

fun List<StationDistance>.getStationDistance(stationCrsCode: String): StationDistance {
    // Throws NoSuchElementException when no station has this CRS code; with duplicates the first
    // match wins.
    return this.first { it.station.crsCode == stationCrsCode }
}
