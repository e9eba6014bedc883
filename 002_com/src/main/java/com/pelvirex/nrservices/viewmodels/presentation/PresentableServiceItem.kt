/*
 * Holds one service row in the shape the presentation layer shows. Raw epoch times (serviceTime,
 * estimatedTime, arrivalTime) sit beside preformatted text (serviceDuration, remainingTime), with
 * one required and one optional destination, and coach formation data that defaults to an empty
 * list.
 */
package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.LoadingIndicator
import com.pelvirex.nrservices.common.ServiceLocation
import com.pelvirex.nrservices.common.ServiceStatus
import com.pelvirex.nrservices.common.ServiceTransportMode
import com.pelvirex.nrservices.common.ServiceType
import com.pelvirex.nrservices.common.coach.CoachData

/**
 * As a data class, items with equal fields compare equal and can be copied with changed fields.
 */
data class PresentableServiceItem(
        val status: ServiceStatus,
        val serviceType: ServiceType,
        val itemHistory: ItemHistory,
        val serviceId: String,
        val transportMode: ServiceTransportMode,
        val serviceTime: Long?,
        val estimatedTime: Long?,
        val destinationLocation1: ServiceLocation,
        val destinationLocation2: ServiceLocation?,
        val platform: String?,
        val serviceDuration: String?,
        val remainingTime: String,
        val arrivalTime: Long?,
        val operator: String?,
        val carriages: String?,
        val averageLoading: LoadingIndicator,
        val coachData: List<CoachData> = emptyList()
)
