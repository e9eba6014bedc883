/*
 * Converts a raw service-details record into the SDK's ServiceDetailsItem for the user's chosen
 * service type. It first turns the record's generation time into a local time reference. It then
 * derives the service time, estimated time and status from that reference, and builds formation
 * and operator data into a basic item. Previous and subsequent calling points are mapped against
 * the same reference, and all parts are assembled with the station location, which has no via
 * location.
 */
package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.BasicServiceItem
import com.pelvirex.nrservices.common.CancelAndDelayData
import com.pelvirex.nrservices.common.FormationData
import com.pelvirex.nrservices.common.ServiceLocation
import com.pelvirex.nrservices.common.ServiceTime
import com.pelvirex.nrservices.common.TrainOperator
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.common.toEstimatedTime
import com.pelvirex.nrservices.common.getServiceStatus
import com.pelvirex.nrservices.common.toOnRailsServiceType
import com.pelvirex.nrservices.data.getServiceGeneratedLocalTime
import com.pelvirex.nrservices.data.model.service.NRServiceDetailsItem
import com.pelvirex.nrservices.sdk.common.ServiceDetailsItem

import io.github.aakira.napier.Napier

/**
 * Extension function to map [NRServiceDetailsItem] to [ServiceDetailsItem]
 *
 */
internal fun NRServiceDetailsItem.toServiceDetailsItem(userServiceType: UserServiceType): ServiceDetailsItem {
    // The converted type steers how ServiceTime.from picks its times and is also stored as the
    // item's serviceType.
    val nrServiceType = userServiceType.toOnRailsServiceType()
    // get local time of when 'item' was requested
    val serviceLocalTimeReference = generatedAt.getServiceGeneratedLocalTime()
    // A null isCancelled counts as not cancelled.
    val cancelAndDelayData = CancelAndDelayData(isCancelled == true, cancelReason, delayReason, null)
    // Service time has to exist before the estimated time and the status, because both are derived
    // from it.
    val serviceTime = ServiceTime.from(serviceLocalTimeReference, this, nrServiceType)
    val estimatedTime = serviceTime.toEstimatedTime()
    val serviceStatus = getServiceStatus(cancelAndDelayData, serviceTime)
    val transportMode = serviceType.toOnRailsTransportType()
    // Missing length and average loading, or loading not flagged as specified, stay null, but
    // missing coaches become an empty list, so the coach list is never null.
    val formationData = FormationData(
        length?.toLong(),
        formation?.takeIf { it.avgLoadingSpecified }?.avgLoading,
        formation?.coaches?.map { coach ->
            coach.toOnRailsCoachData().also { coachData ->
                Napier.d("coach data $coachData")
            }
        } ?: emptyList()
    )
    val basicServiceItem = BasicServiceItem(
        status = serviceStatus,
        serviceType = nrServiceType,
        transportMode = transportMode,
        serviceTime = serviceTime.actual,
        estimatedTime = estimatedTime,
        platform = platform,
        trainOperator = TrainOperator(operator, operatorCode),
        formationData = formationData
    )
    // Calling points use the service's own time reference so that their times are read on the same
    // basis; a null source list stays null rather than becoming empty.
    val previousCallingPointItems = previousCallingPoints?.toSingleCallingPointItems(serviceLocalTimeReference)
    val subsequentCallingPointItems = subsequentCallingPoints?.toSingleCallingPointItems(serviceLocalTimeReference)
    // cancelAndDelayData and adhocAlerts are passed by position, so they have to stay in the
    // constructor's fourth and fifth slots.
    return ServiceDetailsItem(
        basicServiceItem = basicServiceItem,
        previousCallingPoints = previousCallingPointItems,
        subsequentCallingPoints = subsequentCallingPointItems,
        cancelAndDelayData,
        adhocAlerts,
        location = ServiceLocation(locationName = locationName, crsCode = crs, viaLocation = null)
    )
}
