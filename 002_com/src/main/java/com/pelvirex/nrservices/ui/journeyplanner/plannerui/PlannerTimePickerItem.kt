/*
 * Shows the date wheel picker of the planner list and writes the picked date and time back into
 * the route options as UK epoch seconds. showPicker is handed on as shared MutableState, so the
 * caller sees any change the picker makes to it.
 */
package com.pelvirex.nrservices.ui.journeyplanner.plannerui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelvirex.nrservices.common.epochToLocalTime
import com.pelvirex.nrservices.data.ext.toUKInstant
import com.pelvirex.nrservices.data.ext.toUKLocalTime
import com.pelvirex.nrservices.sdk.common.ContextTimeRequest
import com.pelvirex.nrservices.ui.datewheelpicker.DateWheelPicker
import com.pelvirex.nrservices.viewmodels.planner.RoutePlannerOptions
import io.github.aakira.napier.Napier
import kotlinx.datetime.Clock

internal class PlannerTimePickerItem(
    private val showPicker: MutableState<Boolean>,
    private val ojpPlannerOptions: RoutePlannerOptions,
    private val onRouteOptionUpdate: (RoutePlannerOptions) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The wheel starts at the stored request time, or at the current UK local time if
        // epochToLocalTime gives null for it. The time option is passed as its ordinal, so its
        // meaning depends on the enum's declaration order.
        DateWheelPicker(
            showPicker,
            ojpPlannerOptions.requestTime.epochToLocalTime() ?: Clock.System.now().toUKLocalTime(),
            ojpPlannerOptions.timeOption.ordinal,
            ojpPlannerOptions.timeRequestType
        ) {
            // Logs the picked time after conversion to a UK instant.
            Napier.d("PlannerTimePicker selected ${it.toUKInstant()}")
            // A time picked by hand resets the request type to NONE, so the request carries only
            // the picked time and no earlier NOW or first/last choice.
            onRouteOptionUpdate(
                ojpPlannerOptions.copy(
                    requestTime = it.toUKInstant().epochSeconds,
                    timeRequestType = ContextTimeRequest.NONE
                )
            )
        }
    }
}
