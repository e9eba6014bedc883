/*
 * Holds one query's services with origin, destination and message text, each string defaulting to
 * empty.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.SingleServiceItem
import com.pelvirex.nrservices.common.UserServiceType

data class UsableServiceItem(
    val allServices: List<SingleServiceItem> = emptyList(),
    val departureLocation: String = "",
    val destinationLocation: String = "",
    val nrMessages: String = "",
    val userServiceType: UserServiceType
)
