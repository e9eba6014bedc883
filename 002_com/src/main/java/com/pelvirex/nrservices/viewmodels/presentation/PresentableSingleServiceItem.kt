/*
 * Turns a ServiceDetailsItem into one flat model for a single-service view. getAllPoints builds
 * the route in order: the first group of previous calling points, then the service's own location
 * as a reference point, then the first group of subsequent points. It then makes two passes over
 * that list. The first tags points matching the origin or target CRS, and the second marks which
 * points lie on the travelled segment. toPresentableSingleServiceItem joins that list with fields
 * copied from basicServiceItem and its formation data.
 */
package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.CancelAndDelayData
import com.pelvirex.nrservices.common.LoadingIndicator
import com.pelvirex.nrservices.common.ServiceLocation
import com.pelvirex.nrservices.common.ServiceStatus
import com.pelvirex.nrservices.common.ServiceTransportMode
import com.pelvirex.nrservices.common.ServiceType
import com.pelvirex.nrservices.common.coach.CoachData

import kotlinx.datetime.Clock
import com.pelvirex.nrservices.common.SingleCallingPointItem
import com.pelvirex.nrservices.common.toEstimatedTime
import com.pelvirex.nrservices.data.mappers.toLoadingIndicator
import com.pelvirex.nrservices.sdk.common.ServiceDetailsItem

/**
 * Holds the presentable state; updateTime defaults to the epoch seconds at the moment each
 * instance is constructed.
 */
data class PresentableSingleServiceItem(
    val status: ServiceStatus,
    val serviceType: ServiceType,
    val transportMode: ServiceTransportMode,
    val serviceTime: Long?,
    val estimatedTime: Long?,
    val allCallingPoints: List<PresentableCallingPointItem>,
    val cancelAndDelayData : CancelAndDelayData? = null,
    val platform: String?,
    val adhocAlerts: List<String>?,
    val location: ServiceLocation,
    val operator: String?,
    val carriages: Long?,
    val averageLoading: LoadingIndicator,
    val coachData: List<CoachData> = listOf(),
    val updateTime: Long = Clock.System.now().epochSeconds
)

/**
 * Only the first group of previous and of subsequent calling points is used; any later groups are
 * ignored.
 */
fun ServiceDetailsItem.getAllPoints(originCrs: String, targetCrs: String): List<PresentableCallingPointItem> {
    val allPoints = mutableListOf<PresentableCallingPointItem>()
    // Add previous calling points to the list if available
    this.previousCallingPoints?.first()?.let { previousPoints ->
        allPoints.addAll(
            previousPoints.map { point ->
                point.toPresentableCallingPointItem(basicServiceItem.status, basicServiceItem.transportMode)
            },
        )
    }
    // Add the current service point as the reference point
    val referencePoint = PresentableCallingPointItem(
        serviceLocation = this.location,
        status = basicServiceItem.status,
        transportMode = basicServiceItem.transportMode,
        serviceTime = basicServiceItem.serviceTime,
        estimatedTime = basicServiceItem.estimatedTime,
    )
    /**
     * The reference point sits between earlier and later stops so the list stays in travel order;
     * its times come from basicServiceItem, not from a calling-point time.
     */
    allPoints.add(referencePoint)

    // Add subsequent calling points if available
    this.subsequentCallingPoints?.first()?.let { subsequentPoints ->
        allPoints.addAll(
            subsequentPoints.map { point ->
                point.toPresentableCallingPointItem(basicServiceItem.status, basicServiceItem.transportMode)
            },
        )
    }

    /**
     * Types are set before segments; each pass copies items, so the second keeps the routePoint
     * set by the first.
     */
    val mutatedPoints = updateCallingPointTypes(originCrs, targetCrs, allPoints)
    return updateCallingPointSegments(originCrs, targetCrs, mutatedPoints)
}

private fun updateCallingPointTypes(
    originCrs: String,
    destinationCrs: String,
    callingPoints: List<PresentableCallingPointItem>,
): List<PresentableCallingPointItem> {
    val callingPointsWithPointTypes = mutableListOf<PresentableCallingPointItem>()
    callingPoints.forEach {
        // The origin is tested first, so if origin and destination share a CRS the point becomes
        // ORIGIN. Every point whose CRS matches is tagged, not only the first.
        when (originCrs) {
            it.serviceLocation.crsCode -> {
                callingPointsWithPointTypes.add(it.copy(routePoint = RoutePoint.ORIGIN))
                return@forEach
            }
        }
        when (destinationCrs) {
            it.serviceLocation.crsCode -> {
                callingPointsWithPointTypes.add(it.copy(routePoint = RoutePoint.DESTINATION))
                return@forEach
            }
        }

        callingPointsWithPointTypes.add(it)
    }
    return callingPointsWithPointTypes
}

private fun updateCallingPointSegments(
    originCrs: String,
    destinationCrs: String,
    callingPoints: List<PresentableCallingPointItem>,
): List<PresentableCallingPointItem> {
    // indexOfFirst gives -1 when no CRS matches. With origin 2 and destination 5, indices 2, 3 and
    // 4 are ACTIVE and the rest INACTIVE. If the destination is -1 or comes before the origin, the
    // range is empty and all points are INACTIVE. If only the origin is -1, with destination 3,
    // indices 0 to 2 are ACTIVE.
    val originIndex = callingPoints.indexOfFirst { it.serviceLocation.crsCode == originCrs }
    val destinationIndex = callingPoints.indexOfFirst { it.serviceLocation.crsCode == destinationCrs }
    val callingPointsWithSegments = mutableListOf<PresentableCallingPointItem>()

    // Iterate through the list and set routeSegment based on the indices
    callingPoints.forEachIndexed { index, presentableCallingPointItem ->
        when {
            index in originIndex..<destinationIndex ->
                callingPointsWithSegments.add(
                    presentableCallingPointItem.copy(routeSegment = RouteSegment.ACTIVE),
                )

            else ->
                callingPointsWithSegments.add(
                    presentableCallingPointItem.copy(routeSegment = RouteSegment.INACTIVE),
                )
        }
    }
    return callingPointsWithSegments
}

/**
 * The status and transport mode passed in belong to the whole service, so every point shares them;
 * estimatedTime is derived from the same serviceTime by toEstimatedTime.
 */
fun SingleCallingPointItem.toPresentableCallingPointItem(
    status: ServiceStatus,
    transportMode: ServiceTransportMode,
): PresentableCallingPointItem {
    return PresentableCallingPointItem(
        serviceLocation = this.serviceLocation,
        status = status,
        transportMode = transportMode,
        serviceTime = this.serviceTime.actual,
        estimatedTime = this.serviceTime.toEstimatedTime(),
    )
}

/**
 * carriages is null without formation data, coachData falls back to an empty list, and
 * averageLoading is taken from the possibly null formationData by toLoadingIndicator.
 */
fun ServiceDetailsItem.toPresentableSingleServiceItem(originCrs: String, targetCrs: String) = PresentableSingleServiceItem(
    status = this.basicServiceItem.status,
    serviceType = this.basicServiceItem.serviceType,
    transportMode = this.basicServiceItem.transportMode,
    serviceTime = this.basicServiceItem.serviceTime,
    estimatedTime = this.basicServiceItem.estimatedTime,
    allCallingPoints = getAllPoints(originCrs, targetCrs),
    platform = this.basicServiceItem.platform,
    adhocAlerts = this.adhocAlerts,
    location = this.location,
    operator = this.basicServiceItem.trainOperator.name,
    carriages = this.basicServiceItem.formationData?.carriages,
    averageLoading = this.basicServiceItem.formationData.toLoadingIndicator(),
    cancelAndDelayData = this.cancelAndDelayData,
    coachData = this.basicServiceItem.formationData?.coachData ?: emptyList(),
)
