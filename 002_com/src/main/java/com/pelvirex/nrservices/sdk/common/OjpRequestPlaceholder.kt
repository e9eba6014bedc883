package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrstations.common.StationLocation

/**
 * Holds the values used to create an Ojp request
 */

data class OjpRequestPlaceholder(
    val id: Long = DEFAULT_OJP_ID,
    val originStation: StationLocation? = null,
    val destinationStation: StationLocation? = null,
    val viaStation: StationLocation? = null,
    val avoidStation: StationLocation? = null,
    val requestTime: Long? = null,
    val timeOption: OjpTimeOption = OjpTimeOption.DEPART_AFTER,
    val timeRequestType: ContextTimeRequest = ContextTimeRequest.NONE,
    val enquiryType: PlannerEnquiryType = PlannerEnquiryType.STANDARD,
    val directTrains: Boolean = false
)
