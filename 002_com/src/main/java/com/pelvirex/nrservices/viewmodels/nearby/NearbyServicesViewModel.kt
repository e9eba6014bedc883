package com.pelvirex.nrservices.viewmodels.nearby

import com.pelvirex.nrstations.common.StationDistance

/**
 * Throws NoSuchElementException if no station matches; with duplicates, the first one wins.
 */
internal fun List<StationDistance>.getStationDistance(stationCrsCode: String): StationDistance =
  first { it.station.crsCode == stationCrsCode }
