/*
 * JvmName fixes the generated class name, so Java callers reach toAnalyticsName as a static method
 * of UserServiceTypeAnalyticsKt that takes the enum value as its argument.
 */
@file:JvmName("UserServiceTypeAnalyticsKt")

package com.pelvirex.nrservices.analytics

import com.pelvirex.nrservices.common.UserServiceType

/**
 * The service type as sent to analytics: a lowercase snake_case name, like the other analytics
 * values. The when is exhaustive, so a new constant needs a branch here.
 */
fun UserServiceType.toAnalyticsName(): String = when (this) {
    UserServiceType.ALL_DEPARTURES -> "all_departures"
    UserServiceType.ALL_ARRIVALS -> "all_arrivals"
    UserServiceType.ALL_DEPARTURES_AND_ARRIVALS -> "all_departures_and_arrivals"
    UserServiceType.DEPARTURES_TO_STATION -> "departures_to_station"
    UserServiceType.ARRIVALS_FROM_STATION -> "arrivals_from_station"
}
