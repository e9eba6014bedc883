/*
 * Flattens an OjpRequestor into OjpAPIRequestOptions by copying its enum and flag values and
 * reducing the via and avoid stations to their CRS codes, which stay null when a station is
 * absent.
 */
@file:JvmName("OjpAPIRequestOptionsKt")

package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.sdk.common.OjpRequestor

fun OjpRequestor.toOjpAPIRequestOptions(): OjpAPIRequestOptions {
    return OjpAPIRequestOptions(
        timeOption = this.timeOption,
        enquiryType = this.enquiryType,
        viaStationCrs =  this.viaStation?.crsCode,
        avoidStationCrs = this.avoidStation?.crsCode,
        directTrains = this.directTrains
    )
}
