package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.CancelAndDelayData
import com.pelvirex.nrservices.common.LoadingIndicator
import com.pelvirex.nrservices.common.ServiceLocation
import com.pelvirex.nrservices.common.ServiceStatus
import com.pelvirex.nrservices.common.ServiceTransportMode
import com.pelvirex.nrservices.common.ServiceType
import com.pelvirex.nrservices.common.coach.CoachData

import kotlinx.datetime.Clock

/**
 * updateTime is stamped in epoch seconds when the item is built, and copy() keeps it unless a new
 * value is passed. As a data class property it counts in equals, so otherwise identical items
 * built seconds apart are unequal.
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
    val updateTime: kotlin.Long = Clock.System.now().epochSeconds
)
