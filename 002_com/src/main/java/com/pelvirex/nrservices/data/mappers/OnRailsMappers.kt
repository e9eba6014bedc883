/*
 * Maps departure and arrival board responses, and single-service detail responses, into OnRails
 * models for the rest of the app. getOnRailsService parses the response's generatedAt string into
 * a UK local reference time once. It passes that reference to every per-service and
 * per-calling-point conversion, so relative times all resolve against the same moment. Train and
 * bus lists go through the same getOnRailsItem path, differing only in the transport mode tag, and
 * are then merged and sorted. getSingleServiceItem repeats the time and status steps for one
 * service and reuses the shared calling-point helpers.
 */
package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.CancelAndDelayData
import com.pelvirex.nrservices.common.OnRailsCallingPoint
import com.pelvirex.nrservices.common.OnRailsCallingPointItem
import com.pelvirex.nrservices.common.OnRailsFormationData
import com.pelvirex.nrservices.common.OnRailsService
import com.pelvirex.nrservices.common.OnRailsServiceItem
import com.pelvirex.nrservices.common.OnRailsServiceLocation
import com.pelvirex.nrservices.common.OnRailsServiceTime
import com.pelvirex.nrservices.common.OnRailsServiceTransportMode
import com.pelvirex.nrservices.common.OnRailsServiceType
import com.pelvirex.nrservices.common.OnRailsSingleServiceItem
import com.pelvirex.nrservices.common.OnRailsTrainOperator
import com.pelvirex.nrservices.common.ServiceDescriptor
import com.pelvirex.nrservices.common.getServiceStatus
import com.pelvirex.nrservices.common.toEstimatedTime
import com.pelvirex.nrservices.common.toOnRailsServiceLocation
import com.pelvirex.nrservices.common.toOnRailsServiceType
import com.pelvirex.nrservices.common.toPresentableNrMessage
import com.pelvirex.nrservices.data.ext.nrTimeToInstant
import com.pelvirex.nrservices.data.ext.serviceTimetoInstantTime
import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.data.model.service.NRCallingPoint
import com.pelvirex.nrservices.data.model.service.NRCallingPointItem
import com.pelvirex.nrservices.data.model.service.NRServiceDetailsItem
import com.pelvirex.nrservices.data.model.service.NRServiceItemWithCallingPoints
import com.pelvirex.nrservices.data.model.service.NRServiceResponse
import com.pelvirex.nrservices.data.model.service.ServiceTripDetails

import io.github.aakira.napier.Napier

import kotlinx.datetime.LocalDateTime

/**
 * Holds no fields, so one instance can map any number of responses and calls do not depend on each
 * other.
 */
class OnRailsMappers {

    /**
     * A missing train or bus list becomes an empty list, so a response with neither yields an
     * empty trainServices list rather than null. The merged list is sorted by serviceTime, which
     * holds epoch seconds or null. sortedBy places null keys before all others, so services
     * without a time come first.
     */
    internal fun getOnRailsService(
        serviceDescriptor: ServiceDescriptor,
        serviceResponse: NRServiceResponse,
    ): OnRailsService {
        // Computed once per response so that all services and calling points in it share one time
        // reference.
        val serviceLocalTimeReference: LocalDateTime =
            getServiceGeneratedLocalTime(serviceResponse.generatedAt)
        val trainServices = getOnRailsTrainServices(
            serviceDescriptor,
            serviceResponse,
            serviceLocalTimeReference,
        ) ?: emptyList()

        val busServices = getOnRailsBusServices(
            serviceDescriptor,
            serviceResponse,
            serviceLocalTimeReference,
        ) ?: emptyList()

        val ferryServices = emptyList<OnRailsServiceItem>()

        // A missing filterLocationName becomes an empty string, and the message values are
        // unwrapped from the response before formatting.
        return OnRailsService(
            trainServices = (trainServices + busServices + ferryServices).sortedBy { it.serviceTime },
            locationName = serviceResponse.locationName,
            filterLocationName = serviceResponse.filterLocationName ?: "",
            nrccMessage = serviceResponse.nrccMessages?.map { it.value }.toPresentableNrMessage(),
            serviceDescriptor = serviceDescriptor,
        )
    }

    /**
     * Returns null, not an empty list, when the response has no train list; getOnRailsService
     * turns that null into an empty list.
     */
    private fun getOnRailsTrainServices(
        serviceDescriptor: ServiceDescriptor,
        serviceResponse: NRServiceResponse,
        serviceLocalTimeReference: LocalDateTime,
    ): List<OnRailsServiceItem>? {
        val trainServices = serviceResponse.trainServices?.map { serviceItemWithCallingPoints ->
            getOnRailsItem(
                serviceItemWithCallingPoints = serviceItemWithCallingPoints,
                serviceDescriptor = serviceDescriptor,
                transportMode = OnRailsServiceTransportMode.TRAIN,
                serviceLocalTimeReference = serviceLocalTimeReference,
            )
        }
        return trainServices
    }

    /**
     * Mirrors getOnRailsTrainServices for the bus list and tags each item BUS instead of TRAIN.
     */
    private fun getOnRailsBusServices(
        serviceDescriptor: ServiceDescriptor,
        serviceResponse: NRServiceResponse,
        serviceLocalTimeReference: LocalDateTime,
    ): List<OnRailsServiceItem>? {
        val busServices = serviceResponse.busServices?.map { serviceItemWithCallingPoints ->
            getOnRailsItem(
                serviceItemWithCallingPoints = serviceItemWithCallingPoints,
                serviceDescriptor = serviceDescriptor,
                transportMode = OnRailsServiceTransportMode.BUS,
                serviceLocalTimeReference = serviceLocalTimeReference,
            )
        }
        return busServices
    }

    /**
     * Builds one board row. The descriptor decides whether times and locations are read as
     * departures or arrivals. The mapped origins and destinations feed both the displayed
     * locations and the CRS used to compute trip duration and arrival.
     */
    private fun getOnRailsItem(
        serviceItemWithCallingPoints: NRServiceItemWithCallingPoints,
        serviceDescriptor: ServiceDescriptor,
        transportMode: OnRailsServiceTransportMode,
        serviceLocalTimeReference: LocalDateTime,
    ): OnRailsServiceItem {
        val cancelAndDelayData = CancelAndDelayData.from(serviceItemWithCallingPoints)
        val serviceTime = OnRailsServiceTime.from(
            localTimeReference = serviceLocalTimeReference,
            serviceItemWithCallingPoints = serviceItemWithCallingPoints,
            serviceType = serviceDescriptor.toOnRailsServiceType(),
        )
        // When serviceTime has no actual value, the row's serviceTime is null, which makes it sort
        // first in getOnRailsService.
        val onRailServiceTime = serviceTime.actual?.toUKInstant()?.epochSeconds
        val estimatedTime: Long? = serviceTime.toEstimatedTime()
        val onRailsDestinations = serviceItemWithCallingPoints.destination
            .map { it.toOnRailsServiceLocation() }
        val onRailsOrigins = serviceItemWithCallingPoints.origin
            .map { it.toOnRailsServiceLocation() }
        // For departures the row shows the destinations, and for arrivals it shows the origins.
        val locations =
            getLocations(serviceDescriptor.toOnRailsServiceType(), onRailsDestinations, onRailsOrigins)
        // Absent calling-point lists stay null instead of becoming empty, so callers can tell "not
        // supplied" apart from "no stops".
        val previousCallingPoints: List<OnRailsCallingPoint>? =
            serviceItemWithCallingPoints.previousCallingPoints?.let {
                toOnRailsCallingPoints(
                    callingPoints = it,
                    serviceLocalTimeReference = serviceLocalTimeReference,
                )
            }
        val subsequentCallingPoints =
            serviceItemWithCallingPoints.subsequentCallingPoints?.let {
                toOnRailsCallingPoints(
                    callingPoints = it,
                    serviceLocalTimeReference = serviceLocalTimeReference,
                )
            }
        // For Departures and Arrivals this takes the first destination or origin, so those lists
        // must not be empty or first() throws NoSuchElementException.
        val destinationCrs = getActualServiceDestinationCrs(onRailsDestinations, onRailsOrigins, serviceDescriptor)
        // May return null, in which case journeyDuration and arrivalTime below are both null.
        val serviceTripDetails = ServiceTripDetails.from(
            serviceDescriptor.toOnRailsServiceType(),
            serviceTime,
            destinationCrs,
            subsequentCallingPoints,
            previousCallingPoints = previousCallingPoints,
        )

        // The duration is stored as whole nanoseconds and the arrival time as epoch seconds of the
        // UK instant. Only the operator's name is kept here, whereas getSingleServiceItem keeps
        // the whole OnRailsTrainOperator.
        return OnRailsServiceItem(
            serviceStatus = getServiceStatus(cancelAndDelayData, serviceTime),
            serviceType = serviceDescriptor.toOnRailsServiceType(),
            serviceIdUrlSafe = serviceItemWithCallingPoints.serviceIdUrlSafe,
            transportType = transportMode,
            serviceTime = onRailServiceTime,
            estimatedTime = estimatedTime,
            locations = locations,
            platform = serviceItemWithCallingPoints.platform,
            journeyDuration = serviceTripDetails?.duration?.inWholeNanoseconds,
            arrivalTime = serviceTripDetails?.arrivalTime?.toUKInstant()?.epochSeconds,
            operator = OnRailsTrainOperator(serviceItemWithCallingPoints.operator, serviceItemWithCallingPoints.operatorCode).name,
            formationData = OnRailsFormationData.from(serviceItemWithCallingPoints),
        )
    }

    /**
     * Picks the CRS of the far end of the trip. Departures use the first destination and Arrivals
     * the first origin. Both station-filtered descriptors use the descriptor's destination
     * station, and AllServices has no far end, so it yields null.
     */
    private fun getActualServiceDestinationCrs(
        serviceDestinations: List<OnRailsServiceLocation>,
        serviceOrigins: List<OnRailsServiceLocation>,
        serviceDescriptor: ServiceDescriptor,
    ) = when (serviceDescriptor) {
        is ServiceDescriptor.Departures -> serviceDestinations.first().crsCode
        is ServiceDescriptor.Arrivals -> serviceOrigins.first().crsCode
        is ServiceDescriptor.DeparturesToStation -> serviceDescriptor.destination.crsCode
        is ServiceDescriptor.ArrivalsFromStation -> serviceDescriptor.destination.crsCode
        is ServiceDescriptor.AllServices -> {
            // we have no target station code
            null
        }
    }

    /**
     * Unlike board rows, cancellation and formation are built here directly from the detail item's
     * fields rather than through their from() factories. The location is the detail item's own
     * station, with no distance from the user.
     */
    internal fun getSingleServiceItem(
        nrServiceDescriptor: ServiceDescriptor,
        serviceDetailsItem: NRServiceDetailsItem,
    ): OnRailsSingleServiceItem {
        val serviceLocalTimeReference: LocalDateTime =
            getServiceGeneratedLocalTime(serviceDetailsItem.generatedAt)

        // isCancelled == true treats a null flag as not cancelled. The fourth constructor argument
        // is passed positionally as null.
        val cancelAndDelayData = CancelAndDelayData(
            isCancelledService = serviceDetailsItem.isCancelled == true,
            cancelReason = serviceDetailsItem.cancelReason,
            delayReason = serviceDetailsItem.delayReason,
            null,
        )
        // The detail item is passed where a service-with-calling-points is expected, and it is
        // resolved against this response's own generatedAt reference.
        val serviceTime = OnRailsServiceTime.from(
            localTimeReference = serviceLocalTimeReference,
            serviceItemWithCallingPoints = serviceDetailsItem,
            serviceType = nrServiceDescriptor.toOnRailsServiceType(),
        )
        val onRailServiceTime = serviceTime.actual?.toUKInstant()?.epochSeconds
        val estimatedTime: Long? = serviceTime.toEstimatedTime()

        return OnRailsSingleServiceItem(
            serviceStatus = getServiceStatus(cancelAndDelayData, serviceTime),
            serviceType = nrServiceDescriptor.toOnRailsServiceType(),
            transportType = serviceDetailsItem.serviceType.toOnRailsTransportType(),
            serviceTime = onRailServiceTime,
            estimatedTime = estimatedTime,
            previousCallingPoints = serviceDetailsItem.previousCallingPoints?.let {
                toOnRailsCallingPoints(
                    callingPoints = it,
                    serviceLocalTimeReference = serviceLocalTimeReference,
                )
            },
            subsequentCallingPoints = serviceDetailsItem.subsequentCallingPoints?.let {
                toOnRailsCallingPoints(
                    callingPoints = it,
                    serviceLocalTimeReference = serviceLocalTimeReference,
                )
            },
            isCancelledService = cancelAndDelayData,
            platform = serviceDetailsItem.platform,
            adhocAlerts = serviceDetailsItem.adhocAlerts,
            location = OnRailsServiceLocation(
                locationName = serviceDetailsItem.locationName,
                crsCode = serviceDetailsItem.crs,
                distanceFromUser = null,
            ),
            operator = OnRailsTrainOperator(serviceDetailsItem.operator, serviceDetailsItem.operatorCode),
            formationData = OnRailsFormationData(
                length = serviceDetailsItem.length?.toLong(),
                avgLoading = serviceDetailsItem.formation?.takeIf { it.avgLoadingSpecified }?.avgLoading,
                coaches = serviceDetailsItem.formation?.coaches?.map {
                    // Each coach is mapped and logged at debug level before being returned as the
                    // list element. avgLoading above is kept only when avgLoadingSpecified is
                    // true, and a missing coach list becomes empty.
                    val toOnRailsCoachData = it.toOnRailsCoachData()
                    Napier.d("coach data $toOnRailsCoachData")
                    toOnRailsCoachData
                } ?: emptyList(),
            ),
        )
    }

    /**
     * Converts each calling-point group in order, with all times resolved against the same
     * reference as the parent service.
     */
    private fun toOnRailsCallingPoints(
        callingPoints: List<NRCallingPoint>,
        serviceLocalTimeReference: LocalDateTime,
    ): List<OnRailsCallingPoint> {
        return callingPoints.map {
            it.toOnRailsCallingPoint(serviceLocalTimeReference)
        }
    }

    /**
     * A group carries its own transport mode, for example a bus leg inside a rail journey. A null
     * item list stays null.
     */
    private fun NRCallingPoint.toOnRailsCallingPoint(serviceLocalTimeReference: LocalDateTime): OnRailsCallingPoint {
        return OnRailsCallingPoint(
            transportMode = this.serviceType?.toOnRailsTransportType(),
            locations = this.callingPoint?.map {
                it.toOnRailsCallingPointItem(serviceLocalTimeReference)
            },
        )
    }

    /**
     * The scheduled time string is turned into an instant relative to the reference and then back
     * into UK local time. The reported time prefers actualTime and falls back to estimatedTime.
     * For example, when both are present only actualTime is used, and when neither is present
     * reportedTime is null.
     */
    private fun NRCallingPointItem.toOnRailsCallingPointItem(
        serviceLocalTimeReference: LocalDateTime,
    ): OnRailsCallingPointItem {
        return OnRailsCallingPointItem(
            location = OnRailsServiceLocation(
                locationName = this.locationName,
                crsCode = this.crs,
                distanceFromUser = null,
            ),
            serviceTimes = OnRailsServiceTime(
                scheduledTime = this.scheduledTime
                    ?.nrTimeToInstant(serviceLocalTimeReference)?.toUKLocalTime(),
                reportedTime = if (this.actualTime != null) {
                    // actualTime is smart-cast to non-null by the enclosing check, so no safe call
                    // is needed here.
                    this.actualTime.toOnRailsReportedTime(serviceLocalTimeReference)
                } else {
                    this.estimatedTime?.toOnRailsReportedTime(serviceLocalTimeReference)
                },
            ),
        )
    }

    /**
     * The when is exhaustive over the two OnRailsServiceType values, so adding a type forces this
     * choice to be updated.
     */
    fun getLocations(
        serviceType: OnRailsServiceType,
        destinations: List<OnRailsServiceLocation>,
        origins: List<OnRailsServiceLocation>,
    ) = when (serviceType) {
        OnRailsServiceType.DEPARTURES -> destinations
        OnRailsServiceType.ARRIVALS -> origins
    }

    // converts the response's generatedAt timestamp to UK local time
    private fun getServiceGeneratedLocalTime(serviceTime: String): LocalDateTime {
        // The parsed instant becomes the reference that every time conversion in this class is
        // resolved against.
        val instantTime = serviceTime.serviceTimetoInstantTime()
        return instantTime.toUKLocalTime()
    }
}
