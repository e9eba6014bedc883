/*
 * Converts between stored CoachItem rows and CoachData in both directions, and reduces a
 * formation's average loading to a LoadingIndicator band. On reading, null columns become empty
 * strings, UNKNOWN or null loading. On writing, the toilet status is stored as its enum name, so
 * toCoachData can read it back with valueOf.
 */
package com.pelvirex.nrservices.data.mappers

import com.pelvirex.nrservices.common.FormationData
import com.pelvirex.nrservices.common.LoadingIndicator
import com.pelvirex.nrservices.common.coach.CoachData
import com.pelvirex.nrservices.common.getHashFromServiceDetails
import com.pelvirex.nrservices.common.toilet.ToiletAvailability
import com.pelvirex.nrservices.common.toilet.ToiletStatus
import com.pelvirex.nrservices.database.CoachItem

fun List<CoachItem>.toCoachData(): List<CoachData> {
    // A null toiletStatus maps to UNKNOWN, but a stored name that is not a ToiletStatus constant
    // makes valueOf throw IllegalArgumentException.
    return this.map { item ->
        CoachData(
            coachClass = item.coachClass ?: "",
            toiletAvailability = ToiletAvailability(
                toiletStatus = ToiletStatus.valueOf(item.toiletStatus ?: ToiletStatus.UNKNOWN.name),
                toiletType = item.toiletType ?: "",
            ),
            loadingParameter = item.coachLoading?.toInt(),
            coachId = item.coachId ?: "",
        )
    }
}

fun CoachData.toCoachItem(favouriteId: Long, serviceId: String): CoachItem {
    // The hash input joins serviceId and coachId directly; for example, "S1" and "C2" give "S1C2".
    // The toilet columns are null when toiletAvailability is null.
    return CoachItem(
        id = getHashFromServiceDetails(favouriteId, "$serviceId$coachId").toLong(),
        favouriteRefId = favouriteId,
        serviceIdRef = serviceId,
        coachClass = coachClass,
        toiletStatus = this.toiletAvailability?.toiletStatus?.name,
        toiletType = this.toiletAvailability?.toiletType,
        coachLoading = loadingParameter?.toLong(),
        coachId = coachId,
    )
}

fun FormationData?.toLoadingIndicator(): LoadingIndicator {
    // The bands are inclusive: 33 is LOW, 34 is MEDIUM and 67 is HIGH. Negative values and values
    // above 100 are UNKNOWN.
    fun normalisePercentage(value: Int): LoadingIndicator = when (value) {
        in 0..33 -> LoadingIndicator.LOW
        in 34..66 -> LoadingIndicator.MEDIUM
        in 67..100 -> LoadingIndicator.HIGH
        else -> LoadingIndicator.UNKNOWN
    }
    // A null receiver and a null averageLoading both fall through to UNKNOWN.
    this?.averageLoading?.let {
        return normalisePercentage(it)
    } ?: return LoadingIndicator.UNKNOWN
}
