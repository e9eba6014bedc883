package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrstations.common.StationLocation

/**
 * Data class representing a request to plan a journey.
 */
data class OjpRequestor(
    val id: Long,
    val originStation: StationLocation,
    val destinationStation: StationLocation,
    val viaStation: StationLocation? = null,
    val avoidStation: StationLocation? = null,
    val requestTime: Long,
    val timeOption: OjpTimeOption = OjpTimeOption.DEPART_AFTER,
    val timeRequestType: ContextTimeRequest,
    val enquiryType: PlannerEnquiryType = PlannerEnquiryType.STANDARD,
    val directTrains: Boolean = false
)
