/*
 * Converts between the stored entities (NRService, ServiceItem, CoachItem) and the OnRails models,
 * and turns those models into display strings. Loading goes from NRService.toOnRailsService
 * through toOnRailsServiceItem, getLocations and toOnRailsCoachData. Saving goes the other way
 * through toNRService, toServiceItem and toCoachItem, with favouriteId on every row. Enums are
 * stored by name and read back with valueOf, so both directions must keep the same names.
 * Destinations are flattened into at most two numbered column sets.
 */
package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.data.model.service.NRServiceLocation
import com.pelvirex.nrservices.database.CoachItem
import com.pelvirex.nrservices.database.NRService
import com.pelvirex.nrservices.database.ServiceItem

/**
 * The mappers and toPresentableServiceLocation call destinations.first(), so destinations must
 * hold at least one entry.
 */
data class OnRailsServiceItem (
    val status: SERVICE_STATUS,
    val serviceType: OnRailsServiceType,
    val serviceId: String,
    val transportMode: OnRailsServiceTransportMode,
    val serviceTime: Long?,
    val estimatedTime: Long?,
    val destinations: List<OnRailsServiceLocation>,
    val platform: String?,
    val serviceDuration: Long?,
    val arrivalTime: Long?,
    val operator: String?,
    val formationData: OnRailsFormationData?
)

/**
 * Cancellation outranks timing. Any ActualTime counts as delayed, whatever its value. Null cancel
 * data counts as not cancelled.
 */
fun getServiceStatus(cancelAndDelayData: CancelAndDelayData?, serviceTime: OnRailsServiceTime): SERVICE_STATUS {
    return if (cancelAndDelayData?.isCancelled == true) {
        SERVICE_STATUS.CANCELLED
    } else if (serviceTime.reported is OnRailsReportedTime.ActualTime) {
        SERVICE_STATUS.DELAYED
    } else {
        SERVICE_STATUS.ON_TIME
    }
}

/**
 * Gives epoch seconds only when the reported time is an ActualTime with a non-null time that
 * converts. Every other case gives null.
 */
fun OnRailsServiceTime.toEstimatedTime(): Long? {
    return if (reported is OnRailsReportedTime.ActualTime) {
        val actualTime = reported.time
        actualTime?.toUKInstant()?.epochSeconds
    } else {
        null
    }
}

fun OnRailsService.toPresentableTitle(): String {
    // Only the DeparturesToStation descriptor includes the destination; every other descriptor
    // shows the departure location alone.
    return if (serviceDescriptor is ServiceDescriptor.DeparturesToStation) {
        "${departureLocation} to ${destinationLocation}"
    } else {
        departureLocation
    }
}

fun List<String>?.toPresentableNrMessage(): String {
    // Joins the messages with no separator. For example, ["A.", "B."] gives "A.B.". A null list
    // gives "", and so does an empty one.
    return this?.fold(StringBuilder()) { acc, nxt -> acc.append(nxt) }?.toString() ?: ""
}

fun OnRailsServiceLocation.toPresentable(): String {
    // The via text goes on a second line under the name.
    return if (viaLocation != null) "$locationName\n$viaLocation" else locationName
}

fun OnRailsServiceItem.toPresentableServiceLocation(): String {
    // Throws NoSuchElementException when destinations is empty.
    val primaryLocationDisplay = destinations.first().toPresentable()

    // Only the first two destinations are shown, with a blank line between them. For example,
    // "Leeds\nvia York\n\nHull".
    return if (destinations.size == 1) {
        primaryLocationDisplay
    } else {
        "$primaryLocationDisplay\n\n${destinations[1].toPresentable()}"
    }
}

/** DATABASE TO ON RAILS MODEL TYPE MAPPERS  */
fun NRService.toOnRailsService(
    serviceItems: List<ServiceItem>,
    coachItemsMap: Map<ServiceItem, List<CoachItem>>,
    serviceDescriptor: ServiceDescriptor
): OnRailsService =
    OnRailsService(
        serviceItems.map {
            // The lookup depends on ServiceItem equality. A miss gives null, which becomes an
            // empty coach list further on.
            val coachData = coachItemsMap.get(it)
            it.toOnRailsServiceItem(coachData)
        },
        origin,
        destination,
        messages,
        serviceDescriptor
    )

/**
 * valueOf throws IllegalArgumentException if a stored name no longer matches an enum constant.
 * formationData is always created here, even when carriages and loading are null.
 */
fun ServiceItem.toOnRailsServiceItem(coachItems: List<CoachItem>?): OnRailsServiceItem =
    OnRailsServiceItem(
        status = SERVICE_STATUS.valueOf(status),
        serviceType = OnRailsServiceType.valueOf(serviceType),
        serviceId = serviceId,
        transportMode = OnRailsServiceTransportMode.valueOf(transportMode),
        serviceTime = serviceTime,
        estimatedTime = estimatedTime,
        destinations = getLocations(),
        platform = platform,
        serviceDuration = serviceDuration,
        arrivalTime = arrivalTime,
        operator = serviceOperator,
        formationData =
            OnRailsFormationData(
                carriages = carriages,
                averageLoading = averageLoading?.toInt(),
                coachData = coachItems?.toOnRailsCoachData() ?: emptyList()
            )
    )

/**
 * The second location is added only when both its name and its CRS are non-null. Its via may still
 * be null.
 */
fun ServiceItem.getLocations(): List<OnRailsServiceLocation> {
    val locations = mutableListOf<OnRailsServiceLocation>()
    locations += OnRailsServiceLocation(destination1, crs1, via1)
    if (destination2 != null && crs2 != null) {
        locations += OnRailsServiceLocation(destination2, crs2, via2)
    }
    return locations
}

fun List<CoachItem>.toOnRailsCoachData(): List<OnRailsCoachData> = map {
    // A missing toilet status falls back to UNKNOWN. Other missing strings become "".
    OnRailsCoachData(
        coachClass = it.coachClass ?: "",
        toiletAvailability = OnRailsToiletAvailability(
            toiletStatus = OnRailsToiletStatus.valueOf(
                it.toiletStatus ?: OnRailsToiletStatus.UNKNOWN.name
            ),
            toiletType = it.toiletType ?: ""
        ),
        loadingParameter = it.coachLoading?.toInt(),
        coachId = it.coachId ?: ""
    )
}

/** ON RAILS MODEL TO DATABASE TYPE MAPPERS  */

fun OnRailsCoachData.toCoachItem(
    favouriteId: Long,
    serviceId: String
): CoachItem {
    // hashId is built from the same favouriteId and serviceId inputs that toServiceItem uses.
    // serviceHash holds the raw serviceId.
    return CoachItem(
        hashId = getHashFromServiceDetails(favouriteId, serviceId),
        favouriteId = favouriteId,
        serviceHash = serviceId,
        coachClass = coachClass,
        toiletStatus = toiletAvailability?.toiletStatus?.name,
        toiletType = toiletAvailability?.toiletType,
        coachLoading = loadingParameter?.toLong(),
        coachId = coachId
    )
}

fun OnRailsServiceItem.toServiceItem(favouriteId: Long): ServiceItem {
    // Destinations after the second are dropped, and an empty list throws when first() is called.
    // averageLoading is widened from Int to Long, matching toInt() when it is read back.
    return ServiceItem(
        hashId = getHashFromServiceDetails(favouriteId, serviceId),
        favouriteId = favouriteId,
        status = status.name,
        serviceType = serviceType.name,
        transportMode = transportMode.name,
        serviceTime = serviceTime,
        estimatedTime = estimatedTime,
        destination1 = destinations.first().locationName,
        crs1 = destinations.first().crsCode,
        via1 = destinations.first().viaLocation,
        destination2 = destinations.getOrNull(1)?.locationName,
        crs2 = destinations.getOrNull(1)?.crsCode,
        via2 = destinations.getOrNull(1)?.viaLocation,
        platform = platform,
        serviceDuration = serviceDuration,
        arrivalTime = arrivalTime,
        serviceOperator = operator,
        carriages = formationData?.carriages,
        averageLoading = formationData?.averageLoading?.toLong(),
        serviceId = serviceId
    )
}

fun OnRailsService.toNRService(
    favouriteId: Long,
    serviceType: String
): NRService {
    // The service row uses favouriteId itself as its hashId, so there is one NRService per
    // favourite.
    return NRService(
        hashId = favouriteId,
        serviceType = serviceType,
        origin = departureLocation,
        destination = destinationLocation,
        messages = nrMessages
    )
}

/**
 * Renames the fields: crs becomes crsCode and via becomes viaLocation.
 */
fun NRServiceLocation.toOnRailsServiceLocation(): OnRailsServiceLocation =
    OnRailsServiceLocation(
        locationName = locationName,
        crsCode = crs,
        viaLocation = via
    )
