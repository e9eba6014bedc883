/*
 * Maps a SingleServiceItem into a PresentableServiceItem and adds helpers over the result:
 * remaining-time text, ordering by arrival time, and departure-time and imminence checks.
 * toPresentableServiceItem calls getRemainingTimeText for its remainingTime field, and
 * isDepartureImminent builds on toActualDepartureTime. The JvmName annotation fixes the
 * Java-facing class name for these top-level functions.
 */
@file:JvmName("PresentableServiceItemKt")

package com.pelvirex.nrservices.viewmodels.presentation

import com.pelvirex.nrservices.common.ServiceStatus
import com.pelvirex.nrservices.common.SingleServiceItem
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.common.epochToLocalTime
import com.pelvirex.nrservices.common.getCarriages
import com.pelvirex.nrservices.common.isServiceDue
import com.pelvirex.nrservices.common.toFormattedDuration
import com.pelvirex.nrservices.common.toRemainingTimeDuration
import com.pelvirex.nrservices.data.mappers.toLoadingIndicator
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Converts a [SingleServiceItem] to a [PresentableServiceItem].
 */
internal fun SingleServiceItem.toPresentableServiceItem(
        itemHistory: ItemHistory = ItemHistory.CURRENT
): PresentableServiceItem {
    // Destinations must hold at least one entry, because first() throws NoSuchElementException on
    // an empty list; a second entry, if present, becomes destinationLocation2 and any further ones
    // are dropped.
    return PresentableServiceItem(
            status = basicServiceItem.status,
            serviceType = basicServiceItem.serviceType,
            itemHistory = itemHistory,
            serviceId = serviceId,
            transportMode = basicServiceItem.transportMode,
            serviceTime = basicServiceItem.serviceTime,
            estimatedTime = basicServiceItem.estimatedTime,
            destinationLocation1 = destinations.first(),
            destinationLocation2 = destinations.getOrNull(1),
            platform = basicServiceItem.platform,
            serviceDuration = serviceDuration?.let {
                // The raw value is taken as seconds, so for example 5400 becomes a 90-minute
                // Duration before it is formatted.
                it.toDuration(DurationUnit.SECONDS).toFormattedDuration()
            },
            remainingTime = getRemainingTimeText(basicServiceItem.estimatedTime),
            arrivalTime = arrivalTime,
            operator = basicServiceItem.trainOperator.name,
            carriages = getCarriages(),
            averageLoading = basicServiceItem.formationData.toLoadingIndicator(),
            coachData = basicServiceItem.formationData?.coachData ?: emptyList()
    )
}

/**
 * Get formatted remaining time text (e.g., "19m" for 19 minutes)
 * Uses estimatedTime, not serviceTime.
 */
internal fun getRemainingTimeText(estimatedTime: Long?): String =
        estimatedTime
                ?.epochToLocalTime()
                ?.toRemainingTimeDuration()
                ?.takeIf { it >= 0 && it != 0 }
                ?.let { minutes -> "${minutes}m" } ?: "Due"

internal fun List<PresentableServiceItem>.sortByArrivalTime(
        userServiceType: UserServiceType,
        fastestSort: Boolean
): List<PresentableServiceItem> {
        // Items with an unknown arrivalTime go after the known ones. Because sortedWith is
        // stable, those items keep their original relative order.
        val arrivalTimeComparator =
                Comparator<PresentableServiceItem> { a, b ->
                        when {
                                // Example: arrival times 300, null, 100 sort to 100, 300, null,
                                // since two known times compare directly and a known time always
                                // ranks ahead of a null.
                                a.arrivalTime != null &&
                                        b.arrivalTime != null ->
                                        a.arrivalTime.compareTo(b.arrivalTime)
                                a.arrivalTime != null -> -1
                                b.arrivalTime != null -> 1
                                else -> 0
                        }
                }

        // Only DEPARTURES_TO_STATION with fastestSort set triggers a sort; every other combination
        // hands back the list unchanged.
        return when (userServiceType) {
                UserServiceType.DEPARTURES_TO_STATION -> {
                        if (fastestSort) {
                                sortedWith(arrivalTimeComparator)
                        } else {
                                // Returns the receiver itself rather than a sorted copy.
                                this
                        }
                }
                else -> this
        }
}

/**
 * Returns the actual departure time: estimatedTime, falling back to serviceTime.
 */
internal fun PresentableServiceItem.toActualDepartureTime(): Long? {
    // A known estimate wins over the scheduled time; with neither set the result is null.
    return estimatedTime ?: serviceTime
}

/** Determines if a service is departing imminently and not cancelled. */
internal fun PresentableServiceItem.isDepartureImminent(): Boolean {
    val departureTime = toActualDepartureTime()
    // False when neither time is known, when isServiceDue(2L) rejects the converted local time, or
    // when the status is CANCELLED; the null check runs first so the conversion never sees null.
    return departureTime != null &&
            departureTime.epochToLocalTime().isServiceDue(2L) &&
            status != ServiceStatus.CANCELLED
}
