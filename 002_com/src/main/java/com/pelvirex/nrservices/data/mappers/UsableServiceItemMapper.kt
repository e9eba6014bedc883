package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.BasicServiceItem
import com.pelvirex.nrservices.common.CancelAndDelayData
import com.pelvirex.nrservices.common.FormationData
import com.pelvirex.nrservices.common.ServiceLocation
import com.pelvirex.nrservices.common.ServiceTime
import com.pelvirex.nrservices.common.ServiceTransportMode
import com.pelvirex.nrservices.common.ServiceType
import com.pelvirex.nrservices.common.SingleServiceItem
import com.pelvirex.nrservices.common.TrainOperator
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.common.toEstimatedTime
import com.pelvirex.nrservices.common.toPresentableNrMessage
import com.pelvirex.nrservices.common.getServiceStatus
import com.pelvirex.nrservices.common.toOnRailsServiceType
import com.pelvirex.nrservices.data.getServiceGeneratedLocalTime
import com.pelvirex.nrservices.data.model.service.NRServiceItemWithCallingPoints
import com.pelvirex.nrservices.data.model.service.toServiceLocation
import com.pelvirex.nrservices.data.model.service.NRServiceResponse
import com.pelvirex.nrservices.sdk.common.UsableServiceItem

import kotlinx.datetime.LocalDateTime

fun NRServiceResponse.toUsableServiceItem(userServiceType: UserServiceType): UsableServiceItem {
    // A single reference time is taken from the response's generation time, so every service and
    // calling point on the board is resolved against the same moment.
    val serviceLocalTimeReference = generatedAt.getServiceGeneratedLocalTime()
    // Train and bus services are merged into one board, with a missing list counting as empty.
    // sortedBy is stable, so a train and a bus with equal times keep the train first.
    val sortedUsableServiceItems = getOnRailsTrainServices(userServiceType, serviceLocalTimeReference).orEmpty()
        .plus(getOnRailsBusServices(userServiceType, serviceLocalTimeReference).orEmpty())
        .sortedBy { it.basicServiceItem.serviceTime }

    return UsableServiceItem(
        allServices = sortedUsableServiceItems,
        departureLocation = locationName,
        destinationLocation = filterLocationName.orEmpty(),
        nrMessages = nrccMessages?.map { it.value }.toPresentableNrMessage(),
        userServiceType = userServiceType
    )
}

private fun NRServiceResponse.getOnRailsTrainServices(
    userServiceType: UserServiceType,
    serviceLocalTimeReference: LocalDateTime
): List<SingleServiceItem>? =
    trainServices?.map { serviceItem ->
        serviceItem.getOnRailsItem(userServiceType, ServiceTransportMode.TRAIN, serviceLocalTimeReference, filterCrs)
    }

private fun NRServiceResponse.getOnRailsBusServices(
    userServiceType: UserServiceType,
    serviceLocalTimeReference: LocalDateTime
): List<SingleServiceItem>? =
    busServices?.map { serviceItem ->
        serviceItem.getOnRailsItem(userServiceType, ServiceTransportMode.BUS, serviceLocalTimeReference, filterCrs)
    }

// Maps a service to a SingleServiceItem, converting the user service type into the
// on-rails Departures/Arrivals service type used for times, locations and trip details.
private fun NRServiceItemWithCallingPoints.getOnRailsItem(
    userServiceType: UserServiceType,
    transportMode: ServiceTransportMode,
    serviceLocalTimeReference: LocalDateTime,
    destinationCrsCode: String?
): SingleServiceItem {
    val cancelAndDelayData = CancelAndDelayData.from(this)
    val serviceTime = ServiceTime.from(serviceLocalTimeReference, this, userServiceType.toOnRailsServiceType())
    val estimatedTime = serviceTime.toEstimatedTime()
    val onRailsDestinations = destination.map { nrDestination -> nrDestination.toServiceLocation() }
    val onRailsOrigins = origin.map { nrOrigin -> nrOrigin.toServiceLocation() }
    val locations = getLocations(userServiceType.toOnRailsServiceType(), onRailsDestinations, onRailsOrigins)

    // Missing calling points stay null here rather than becoming empty lists.
    val previousCallingPoints = previousCallingPoints?.toSingleCallingPointItems(serviceLocalTimeReference)
    val subsequentCallingPoints = subsequentCallingPoints?.toSingleCallingPointItems(serviceLocalTimeReference)

    val destinationCrs = getActualServiceDestinationCrs(onRailsDestinations, onRailsOrigins, userServiceType, destinationCrsCode)

    val serviceTripDetails = ServiceTripDetails.from(
        userServiceType.toOnRailsServiceType(),
        serviceTime,
        destinationCrs,
        subsequentCallingPoints,
        previousCallingPoints
    )

    // Status is judged against the scheduled and estimated times worked out above.
    val serviceStatus = getServiceStatus(cancelAndDelayData, serviceTime)

    val basicServiceItem = BasicServiceItem(
        status = serviceStatus,
        serviceType = userServiceType.toOnRailsServiceType(),
        transportMode = transportMode,
        serviceTime = serviceTime.actual,
        estimatedTime = estimatedTime,
        platform = platform,
        trainOperator = TrainOperator(name = operator, code = operatorCode),
        formationData = FormationData.from(this)
    )
    // Duration is truncated to whole seconds, so 1m59.5s becomes 119. Duration and arrival time
    // are both null when no trip details could be built.
    return SingleServiceItem(
        basicServiceItem = basicServiceItem,
        serviceId = serviceIdUrlSafe,
        serviceDuration = serviceTripDetails?.duration?.inWholeSeconds,
        arrivalTime = serviceTripDetails?.arrivalTime,
        destinations = locations,
    )

}

/**
 * UserServiceType dictates whether the Service is Departures or Arrivals.
 * Before we return the result to the user we need to figure out what is the user seeing with respect to the
 * service type.
 * If the user is viewing all Departures then we return the first service Destination station CRS code,
 * if the user is viewing all Arrivals we return the first service Origin station CRS code,
 * for services to or from a station we return the destination station CRS code,
 * and for all departures and arrivals there is none.
 */
private fun getActualServiceDestinationCrs(
    serviceDestinations: List<ServiceLocation>,
    serviceOrigins: List<ServiceLocation>,
    userServiceType: UserServiceType,
    destinationCrsCode: String?
): String? {
    return when (userServiceType) {
        // A mixed board has no single direction, so there is no CRS to report.
        UserServiceType.ALL_DEPARTURES_AND_ARRIVALS -> null
        UserServiceType.ALL_DEPARTURES -> serviceDestinations.first().crsCode
        UserServiceType.ALL_ARRIVALS -> serviceOrigins.first().crsCode
        // Both filtered views pass the response's filter CRS through unchanged, so this can be
        // null.
        UserServiceType.DEPARTURES_TO_STATION -> destinationCrsCode
        UserServiceType.ARRIVALS_FROM_STATION -> destinationCrsCode
    }
}

private fun getLocations(
    serviceType: ServiceType,
    destinations: List<ServiceLocation>,
    origin: List<ServiceLocation>
) = when (serviceType) {
    // On a departures view a service is shown by where it goes, and on an arrivals view by where
    // it came from.
    ServiceType.DEPARTURES -> destinations
    ServiceType.ARRIVALS -> origin
}
