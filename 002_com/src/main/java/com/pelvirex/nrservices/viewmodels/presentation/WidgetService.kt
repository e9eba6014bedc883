/*
 * Immutable widget snapshot of services between two locations, linked to a favourite by id; text
 * fields default to empty strings and the service list to empty.
 */
package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.UserServiceType
import kotlinx.datetime.Clock

data class WidgetService(
    val allServices: List<PresentableServiceItem> = emptyList(),
    val departureLocation: String = "",
    val destinationLocation: String = "",
    val stationBoardMessages: String = "",
    val userServiceType: UserServiceType,
    val favouriteId: Long,
    val updateTime: Long = Clock.System.now().epochSeconds,
)
