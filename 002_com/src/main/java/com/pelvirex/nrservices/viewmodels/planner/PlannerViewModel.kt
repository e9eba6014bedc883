package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.common.OjpTimeOption
import com.pelvirex.nrservices.sdk.common.OjpRequestPlaceholder
import kotlinx.datetime.Clock

/**
 * Returns true if stations represent a valid route
 */
fun RoutePlannerStations.isRouteComplete(): Boolean {
    // Via and avoid stations are optional; only origin and destination must be set.
    return (origin != null
            && destination != null)
}

/**
 * Converts [OjpTimeOption] to display index.
 */
fun OjpTimeOption.toDisplayIndex(): Int {
    // These indices must stay in step with toOjpTimeOption below so that each option maps back to
    // itself.
    return when (this) {
        OjpTimeOption.DEPART_AFTER -> 0
        OjpTimeOption.ARRIVE_BY -> 1
        OjpTimeOption.FIRST_SERVICE -> 2
        OjpTimeOption.LAST_SERVICE -> 3
    }
}

/**
 * Converts display index to [OjpTimeOption].
 */
fun Int.toOjpTimeOption(): OjpTimeOption {
    // Any index outside 0..3, including negatives, falls back to DEPART_AFTER instead of failing.
    return when(this) {
        0 -> OjpTimeOption.DEPART_AFTER
        1 -> OjpTimeOption.ARRIVE_BY
        2 -> OjpTimeOption.FIRST_SERVICE
        3 -> OjpTimeOption.LAST_SERVICE
        else -> OjpTimeOption.DEPART_AFTER
    }
}

private fun OjpRequestPlaceholder.toRoutePlannerStations(): RoutePlannerStations {
    return RoutePlannerStations(
        origin = originStation,
        destination = destinationStation,
        viaStation = viaStation,
        avoidStation = avoidStation
    )
}

private fun OjpRequestPlaceholder.toRouteOptions(): RoutePlannerOptions {
    // A missing requestTime becomes the current epoch seconds at the moment of conversion, so two
    // calls may give different times.
    return RoutePlannerOptions(
        requestTime = requestTime ?: Clock.System.now().epochSeconds,
        timeOption = timeOption,
        timeRequestType = timeRequestType,
        enquiryType = enquiryType
    )
}
