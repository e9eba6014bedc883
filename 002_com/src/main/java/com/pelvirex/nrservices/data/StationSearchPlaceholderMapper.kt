package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.database.StationSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.LiveSearchPlaceholder

/**
 * Maps a live search placeholder to the row saved in the StationSearchPlaceholder table.
 */
internal fun LiveSearchPlaceholder.toStationSearchPlaceholder(): StationSearchPlaceholder {
    // Either station may be absent; a missing one leaves its CRS and name null.
    return StationSearchPlaceholder(
        id = this.id,
        originCrs = this.originStation?.crsCode,
        originName = this.originStation?.stationName,
        destinationCrs = this.destinationStation?.crsCode,
        destinationName = this.destinationStation?.stationName
    )
}
