/*
 * Builds a formation summary from a service item with calling points. The from function copies the
 * item's length as the carriage count and maps each formation coach to coach data. It keeps the
 * average loading only when the formation marks it as specified.
 */
package com.pelvirex.nrservices.common

import com.pelvirex.nrservices.common.coach.CoachData
import com.pelvirex.nrservices.data.mappers.toOnRailsCoachData
import com.pelvirex.nrservices.data.model.service.NRFormationData
import com.pelvirex.nrservices.data.model.service.NRServiceItemWithCallingPoints

data class FormationData(
    val carriages: Long?,
    val averageLoading: Int?,
    val coachData: List<CoachData> = listOf(),
) {

    companion object {

        internal fun from(serviceItemWithCallingPoints: NRServiceItemWithCallingPoints): FormationData {
            // A null length gives null carriages, and a missing formation or coach list gives an
            // empty coachData list.
            return FormationData(
                carriages = serviceItemWithCallingPoints.length?.toLong(),
                averageLoading = getAverageLoading(serviceItemWithCallingPoints.formation),
                coachData = serviceItemWithCallingPoints.formation?.coaches?.map { item ->
                    item.toOnRailsCoachData()
                } ?: listOf()
            )
        }

        /**
         * Returns null both when there is no formation and when avgLoadingSpecified is false.
         */
        private fun getAverageLoading(formation: NRFormationData?): Int? {
            return formation?.let {
                if (it.avgLoadingSpecified) {
                    formation.avgLoading
                } else {
                    null
                }
            }
        }
    }
}
