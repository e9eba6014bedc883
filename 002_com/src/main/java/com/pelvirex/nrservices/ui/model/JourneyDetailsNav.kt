/*
 * Maps journey navigation arguments to and from OjpRequestor. The details and alternative
 * navigation types each become a requestor, while a requestor maps back only to an alternative.
 */
package com.pelvirex.nrservices.ui.model

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.OjpRequestor
import com.pelvirex.nrservices.sdk.common.PlannerEnquiryType
import com.pelvirex.nrservices.sdk.common.getStationLocation
import com.pelvirex.nrstations.common.StationLocation

/**
 * Builds each station from its name and CRS code alone, with both numeric arguments set to 0.0.
 * Fields not passed here take OjpRequestor's defaults, and the time request type is fixed to NONE.
 */
fun JourneyNavBase.JourneyNavDetails.toOjpRequestor(): OjpRequestor {
    return OjpRequestor(
        originStation = StationLocation(originName, originCrs, 0.0, 0.0),
        destinationStation = StationLocation(destinationName, destinationCrs, 0.0, 0.0),
        requestTime = requestTime,
        timeRequestType = ContextTimeRequest.NONE,
        id = id
    )
}


/**
 * Unlike the details mapping, this passes the via and avoid stations through getStationLocation
 * from their CRS and name. It also copies directTrains and fixes the time option to DEPART_AFTER
 * and the enquiry type to STANDARD.
 */
fun JourneyNavBase.JourneyNavAlternative.toOjpRequestor(): OjpRequestor {
    return OjpRequestor(
        originStation = StationLocation(originName, originCrs, 0.0, 0.0),
        destinationStation = StationLocation(destinationName, destinationCrs, 0.0, 0.0),
        viaStation = getStationLocation(viaCrs, viaName),
        avoidStation = getStationLocation(avoidCrs, avoidName),
        requestTime = requestTime,
        timeOption = OjpTimeOption.DEPART_AFTER,
        timeRequestType = ContextTimeRequest.NONE,
        directTrains = this.directTrains,
        enquiryType = PlannerEnquiryType.STANDARD,
        id = id
    )
}

/**
 * Copies the id, CRS codes, names and request time. The via and avoid codes are set to null and
 * directTrains to false, whatever the requestor holds, so an alternative taken to a requestor and
 * back keeps only its stations, id and time.
 */
fun OjpRequestor.toJourneyNavAlternative(): JourneyNavBase.JourneyNavAlternative {
    return JourneyNavBase.JourneyNavAlternative(
        id = this.id,
        originCrs = this.originStation.crsCode,
        originName = this.originStation.stationName,
        destinationCrs = this.destinationStation.crsCode,
        destinationName = this.destinationStation.stationName,
        viaCrs = null,
        avoidCrs = null,
        directTrains = false,
        requestTime = this.requestTime
    )
}
