/*
 * Flattens a journey planner request into one database row: each station becomes separate code and
 * name columns, and the enums and the direct-trains flag become Long values.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.database.OjpSearchItem
import com.pelvirex.nrservices.sdk.common.OjpRequestor

/**
 * Maps a journey planner request to the row saved in the OjpSearchItem table.
 */
internal fun OjpRequestor.toOjpSearchItem(): OjpSearchItem {
    // Via and avoid stations are optional, so their columns may be null; enums are stored by
    // ordinal, so a stored value depends on each enum's declaration order.
    return OjpSearchItem(
        id = this.id,
        originCrs = this.originStation.crsCode,
        originName = this.originStation.stationName,
        destinationCrs = this.destinationStation.crsCode,
        destinationName = this.destinationStation.stationName,
        viaCrs = this.viaStation?.crsCode,
        viaName = this.viaStation?.stationName,
        avoidCrs = this.avoidStation?.crsCode,
        avoidName = this.avoidStation?.stationName,
        requestTime = this.requestTime,
        timeOption = this.timeOption.ordinal.toLong(),
        timeType = this.timeRequestType.ordinal.toLong(),
        enquiryType = this.enquiryType.ordinal.toLong(),
        directTrains = if (this.directTrains) {
            1L
        } else {
            0L
        }
    )
}
