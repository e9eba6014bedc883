/*
 * Turns a service item with calling points into a formation summary of carriage count, average
 * loading and per-coach data, built by the internal companion function from.
 */
package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.data.mappers.toOnRailsCoachData
import com.pelvirex.nrservices.data.model.service.NRServiceItemWithCallingPoints

data class OnRailsFormationData(
    val carriages: Long?,
    val averageLoading: Int?,
    val coachData: List<OnRailsCoachData> = emptyList(),
) {

    internal companion object {
        internal fun from(serviceItemWithCallingPoints: NRServiceItemWithCallingPoints): OnRailsFormationData {
            // A missing length stays null rather than becoming zero.
            val length = serviceItemWithCallingPoints.length?.toLong()
            // avgLoading counts only when avgLoadingSpecified is true; otherwise it is null.
            val avgLoading = serviceItemWithCallingPoints.formation?.takeIf { it.avgLoadingSpecified }?.avgLoading
            // Missing formation or coaches gives an empty list, matching the default, so coach
            // data is never null.
            val coachData =
                serviceItemWithCallingPoints.formation?.coaches?.map { it.toOnRailsCoachData() }
                    ?: emptyList()

            return OnRailsFormationData(length, avgLoading, coachData)
        }
    }
}
