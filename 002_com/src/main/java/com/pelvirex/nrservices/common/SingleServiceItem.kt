/*
 * Maps stored service rows to SingleServiceItem and UsableServiceItem models and back, and builds
 * display strings from them. toUsableServiceItem turns each stored ServiceItem, together with its
 * coaches looked up in a map, into a SingleServiceItem. toServiceItem reverses this: it stores the
 * enums by name and flattens up to two destinations into numbered columns. toSingleServiceItem
 * reads those names back with valueOf, so the two directions must stay in step.
 */
package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.data.mappers.toCoachData
import com.pelvirex.nrservices.database.CoachItem
import com.pelvirex.nrservices.database.NRService
import com.pelvirex.nrservices.database.ServiceItem
import com.pelvirex.nrservices.sdk.common.UsableServiceItem

/**
 * Single service item is a broader definition of a service that includes the service unique identifier
 *
 * @property serviceDuration duration of the service
 * @property arrivalTime arrival time of the service
 * @constructor Create Single service item
 */
data class SingleServiceItem(
    val basicServiceItem: BasicServiceItem,
    val serviceId: String,
    val serviceDuration: Long?,
    val arrivalTime: Long?,
    val destinations: List<ServiceLocation>
)

/**
 * Cancellation takes priority over the times. Otherwise, any non-null reported time counts as
 * DELAYED, even if it equals the scheduled time. For example, a service that is not cancelled and
 * has reported = null gives ON_TIME, and a null cancelAndDelayData skips straight to the time
 * check.
 */
fun getServiceStatus(cancelAndDelayData: CancelAndDelayData?, serviceTime: ServiceTime): ServiceStatus {
    return when {
        cancelAndDelayData?.isCancelled == true -> ServiceStatus.CANCELLED
        serviceTime.reported != null -> {
            ServiceStatus.DELAYED
        }
        else -> ServiceStatus.ON_TIME
    }
}

/**
 * A null list gives an empty string. Messages are joined with no separator, so ["a", "b"] becomes
 * "ab".
 */
fun List<String>?.toPresentableNrMessage(): String {
    if(this == null) return ""
    val builder = StringBuilder()
    forEach {
        builder.append(it)
    }
    return builder.toString()
}

/**
 * When a via location exists, the name and the via text go on separate lines. Otherwise only the
 * location name is returned.
 */
fun ServiceLocation.toPresentable(): String {
    return viaLocation?.let {
       "$locationName\n$it"
    } ?: locationName
}

/**
 * Needs at least one destination, because first() throws on an empty list. At most two
 * destinations are shown, separated by a blank line; any later ones are ignored.
 */
fun SingleServiceItem.toPresentableServiceLocation():String {
    val primaryLocationDisplay = destinations.first().toPresentable()

    return if(destinations.size == 1) primaryLocationDisplay else primaryLocationDisplay + "\n\n" +destinations[1].toPresentable()
}

/**
 * Coaches are found by using the whole ServiceItem as the map key. A row with no entry gets null
 * coaches, which becomes an empty coachData list further on.
 */
fun NRService.toUsableServiceItem(serviceItems: List<ServiceItem>,
                                  coachItemsMap: Map<ServiceItem, List<CoachItem>>,
                                  userServiceType: UserServiceType): UsableServiceItem {
    // Keeps the order of serviceItems.
    val usableServices = serviceItems.map { serviceItem ->
        val coachItems = coachItemsMap[serviceItem]
        serviceItem.toSingleServiceItem(coachItems)
    }
    return UsableServiceItem(
        usableServices,
        this.origin,
        this.destination,
        this.messages,
        userServiceType
    )
}

/**
 * Always returns the first destination. A second one is added only when both destination2 and crs2
 * are non-null, while via2 may still be null.
 */
private fun ServiceItem.getLocations() :List<ServiceLocation> {
    val locationList = mutableListOf<ServiceLocation>()
    val firstDestination = ServiceLocation(destination1, crs1, via1)
    locationList.add(firstDestination)
    if(destination2 != null && crs2 != null) {
        val secondDestination = ServiceLocation(destination2, crs2, via2)
        locationList.add(secondDestination)
    }
    return locationList
}

/**
 * Each valueOf throws IllegalArgumentException if the stored string is not an exact constant name;
 * toServiceItem writes these strings using .name. Only the operator name is stored, so code is
 * null, and averageLoading is narrowed from Long to Int.
 */
private fun ServiceItem.toSingleServiceItem(coachItems: List<CoachItem>?): SingleServiceItem {
    val basicService = BasicServiceItem(
        status = ServiceStatus.valueOf(status),
        serviceType = ServiceType.valueOf(serviceType),
        transportMode = ServiceTransportMode.valueOf(transportMode),
        serviceTime = serviceTime,
        estimatedTime = estimatedTime,
        platform = platform,
        trainOperator = TrainOperator(name = serviceOperator, code = null),
        formationData = FormationData(
            carriages = carriages,
            averageLoading = averageLoading?.toInt(),
            coachData = coachItems?.toCoachData()?: emptyList()
        )
    )
    return SingleServiceItem(
        basicServiceItem = basicService,
        serviceId = serviceId,

        serviceDuration = serviceDuration,
        arrivalTime = arrivalTime,
        destinations = this.getLocations()
    )
}

/**
 * The row id comes from getHashFromServiceDetails applied to the favourite id and the service id.
 * The columns for the second destination stay null when there is only one destination.
 */
fun SingleServiceItem.toServiceItem(favouriteId: Long): ServiceItem {
    return ServiceItem(
        id = getHashFromServiceDetails(favouriteId, serviceId).toLong(),
        favouriteRefId = favouriteId,
        status = basicServiceItem.status.name,
        serviceType = basicServiceItem.serviceType.name,
        transportMode = basicServiceItem.transportMode.name,
        serviceTime = basicServiceItem.serviceTime,
        estimatedTime = basicServiceItem.estimatedTime,

        destination1 = destinations.first().locationName,
        crs1 = destinations.first().crsCode,
        via1 = destinations.first().viaLocation,

        destination2 = destinations.getOrNull(1)?.locationName,
        crs2 = destinations.getOrNull(1)?.crsCode,
        via2 = destinations.getOrNull(1)?.viaLocation,

        platform = basicServiceItem.platform,
        serviceDuration = serviceDuration,
        arrivalTime = arrivalTime,
        serviceOperator = basicServiceItem.trainOperator.name,
        carriages = basicServiceItem.formationData?.carriages,
        averageLoading = basicServiceItem.formationData?.averageLoading?.toLong(),
        serviceId = serviceId
    )
}

/**
 * Returns text for the carriage count. BUS gives "Bus" whatever the other fields hold. A null or
 * empty operator name gives null. Otherwise a positive count is returned as text, for example 4
 * gives "4", while 0 or a missing count gives null.
 */
fun SingleServiceItem.getCarriages(): String? {
    return when {
        basicServiceItem.transportMode == ServiceTransportMode.BUS -> {
            "Bus"
        }
        basicServiceItem.trainOperator.name.isNullOrEmpty() -> {
            null
        }
        else -> {
            basicServiceItem.formationData?.carriages?.let {
                if (it > 0) {
                    it.toString()
                } else null
            }
        }
    }
}
