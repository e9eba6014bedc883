/*
 * Maps the NR service model types onto the app's own CoachData, ToiletAvailability, ToiletStatus
 * and ServiceTransportMode types. It also turns a reported time string into epoch seconds or null.
 * The enum mappings are exhaustive when-expressions with no else branch, so a constant added to an
 * NR enum stops compilation until it is mapped here.
 */
package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.ServiceTransportMode
import com.pelvirex.nrservices.common.coach.CoachData
import com.pelvirex.nrservices.common.toilet.ToiletAvailability
import com.pelvirex.nrservices.common.toilet.ToiletStatus
import com.pelvirex.nrservices.data.ext.nrTimeToInstant
import com.pelvirex.nrservices.data.model.service.NRCoachData
import com.pelvirex.nrservices.data.model.service.NRToiletAvailability
import com.pelvirex.nrservices.data.model.service.NRToiletStatus
import com.pelvirex.nrservices.data.model.service.NRTransportType
import kotlinx.datetime.LocalDateTime

/**
 * toOnRailsReportedTime matches this text without regard to case.
 */
const val DEFAULT_ON_TIME = "On Time"

fun String.toOnRailsReportedTime(serviceLocalTimeReference: LocalDateTime): Long? {
    // Both sides are lowercased, so "ON TIME" and "on time" also give null, meaning there is no
    // separate reported time.
    return if (this.lowercase().compareTo(DEFAULT_ON_TIME.lowercase()) == 0) {
        null
    } else {
        // With reference 10:00, "09:58" gives 09:58 the same day. Text without exactly one ":"
        // (for example "Delayed") gives null, and non-numeric parts around ":" make toInt throw.
        this.nrTimeToInstant(serviceLocalTimeReference)?.epochSeconds
    }
}

fun NRCoachData.toOnRailsCoachData(): CoachData {
    // A null toiletAvailability stays null. The loading and the coach identifier pass through
    // unchanged.
    return CoachData(
        coachClass = coachClass,
        toiletAvailability = toiletAvailability?.toOnRailsToiletAvailability(),
        loadingParameter = loading,
        coachId = coachIdentifier,
    )
}

fun NRToiletAvailability.toOnRailsToiletAvailability(): ToiletAvailability {
    return ToiletAvailability(
        toiletStatus = toiletStatus.toOnRailsToiletStatus(),
        toiletType = toiletType,
    )
}

fun NRToiletStatus.toOnRailsToiletStatus(): ToiletStatus {
    // Maps each constant one-to-one by name.
    return when (this) {
        NRToiletStatus.IN_SERVICE -> ToiletStatus.IN_SERVICE
        NRToiletStatus.NOT_IN_SERVICE -> ToiletStatus.NOT_IN_SERVICE
        NRToiletStatus.UNKNOWN -> ToiletStatus.UNKNOWN
    }
}

fun NRTransportType.toOnRailsTransportType(): ServiceTransportMode {
    // Maps each constant one-to-one; there is no fallback mode.
    return when (this) {
        NRTransportType.TRAIN -> ServiceTransportMode.TRAIN
        NRTransportType.BUS -> ServiceTransportMode.BUS
        NRTransportType.FERRY -> ServiceTransportMode.FERRY
    }
}
