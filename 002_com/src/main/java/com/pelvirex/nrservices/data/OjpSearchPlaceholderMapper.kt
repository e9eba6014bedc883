/*
 * Flattens a planner placeholder into one database row with the same column layout as the saved
 * request row, except that origin and destination are optional here too, so any station column may
 * be null.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.database.OjpSearchPlaceholder
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder

/**
 * Maps a planner placeholder to the row saved in the OjpSearchPlaceholder table.
 */
internal fun OjpRequestPlaceholder.toOjpSearchPlaceholder(): OjpSearchPlaceholder {
    // Enums are stored by ordinal, so reordering an enum's constants changes what a stored value
    // means; directTrains becomes 1 when true and 0 when false.
    return OjpSearchPlaceholder(
        id = this.id,
        originCrs = this.originStation?.crsCode,
        originName = this.originStation?.stationName,
        destinationCrs = this.destinationStation?.crsCode,
        destinationName = this.destinationStation?.stationName,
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
