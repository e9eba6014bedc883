/*
 * Builds the screen model of a service search from a UsableServiceItem. Each service is converted
 * with the given ItemHistory, and those without a serviceDuration are optionally dropped. The
 * remaining services are then sorted by arrival time. The model carries the route endpoints,
 * station board messages and user service type.
 */
package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.UserServiceType
import kotlinx.datetime.Clock
import com.pelvirex.nrservices.sdk.common.UsableServiceItem

data class PresentableService(
    val allServices: List<PresentableServiceItem> = emptyList(),
    val departureLocation: String = "",
    val destinationLocation: String = "",
    val stationBoardMessages: String = "",
    val userServiceType: UserServiceType,
    val updateTime: Long = Clock.System.now().epochSeconds
)

fun UsableServiceItem.toPresentableService(
    itemHistory: ItemHistory,
    showUnknownArrivalTimes: Boolean = true,
    fastestSort: Boolean = true
): PresentableService =
    PresentableService(
        allServices.map {
            /**
             * Conversion comes first because the filter reads serviceDuration from converted
             * items.
             */
            it.toPresentableServiceItem(itemHistory)
        }.filterUnknownArrivalTimes(showUnknownArrivalTimes)
            .sortByArrivalTime(
                userServiceType = userServiceType,
                fastestSort = fastestSort
            ),
        departureLocation = departureLocation,
        destinationLocation = destinationLocation,
        stationBoardMessages = nrMessages,
        userServiceType = userServiceType
    )

fun List<PresentableServiceItem>.filterUnknownArrivalTimes(showUnknownArrivalTimes: Boolean): List<PresentableServiceItem> {
    // With true, the same list comes back; durations [30, null, 45] otherwise leave two items.
    return if (showUnknownArrivalTimes) this else this.filter { it.serviceDuration != null }
}
