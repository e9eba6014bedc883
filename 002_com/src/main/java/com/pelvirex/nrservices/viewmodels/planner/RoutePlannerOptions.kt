package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.PlannerEnquiryType
import kotlinx.datetime.Clock

/**
 * Options used for planning a route.
 *
 * @property requestTime Departure time or arrival time in epoch seconds.
 * @property timeOption The [OjpTimeOption] to use.
 *
 */
data class RoutePlannerOptions(
    val id: Long = Clock.System.now().epochSeconds,
    val requestTime: Long = Clock.System.now().epochSeconds,
    val timeOption: OjpTimeOption = OjpTimeOption.DEPART_AFTER,
    val timeRequestType: ContextTimeRequest = ContextTimeRequest.NOW,
    val enquiryType: PlannerEnquiryType = PlannerEnquiryType.STANDARD,
    val directTrains: Boolean = false
)
