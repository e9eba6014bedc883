/*
 * Immutable display row for one calling point, with route drawing markers that default to INACTIVE
 * and NONE, and nullable scheduled and estimated times.
 */
package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.ServiceLocation
import com.pelvirex.nrservices.common.ServiceStatus
import com.pelvirex.nrservices.common.ServiceTransportMode

data class PresentableCallingPointItem(
    val serviceLocation: ServiceLocation,
    val status: ServiceStatus,
    val transportMode: ServiceTransportMode,
    val routeSegment: RouteSegment = RouteSegment.INACTIVE,
    val routePoint: RoutePoint = RoutePoint.NONE,
    val serviceTime: Long?,
    val estimatedTime: Long?
)
