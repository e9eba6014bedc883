/*
 * Holds a journey-planner route selection: optional origin, destination, via and avoid stations,
 * plus date, time option, context-time request, enquiry type and direct-train flag. Every field
 * has a default, so it can be built with no arguments.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.sdk.common.PlannerEnquiryType
import com.pelvirex.nrstations.common.StationLocation

import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDateTime

data class UserRouteSelection(
    val id: Long? = null,

    val origin: StationLocation? = null,
    val destination: StationLocation? = null,
    val viaStation: StationLocation? = null,
    val avoidStation: StationLocation? = null,
    val selectedDate: LocalDateTime = Clock.System.now().toUKLocalTime(),
    val timeOption: OjpTimeOption = OjpTimeOption.DEPART_AFTER,
    val contextTimeRequest: ContextTimeRequest = ContextTimeRequest.NONE,
    val enquiryType: PlannerEnquiryType = PlannerEnquiryType.STANDARD,
    val directTrains: Boolean = false
)
