/*
 * Immutable set of journey-planner query options, whose defaults describe a depart-after standard
 * search with no via or avoid station and no direct-only restriction.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.sdk.common.PlannerEnquiryType

data class OjpAPIRequestOptions(
    val timeOption: OjpTimeOption = OjpTimeOption.DEPART_AFTER,
    val enquiryType: PlannerEnquiryType = PlannerEnquiryType.STANDARD,
    val viaStationCrs: String? = null,
    val avoidStationCrs: String? = null,
    val directTrains: Boolean = false
)
