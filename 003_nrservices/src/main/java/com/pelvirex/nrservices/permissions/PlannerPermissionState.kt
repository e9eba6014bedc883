/*
 * Holds shared location-permission state: update writes the flag, and collectors of
 * locationPermissionGranted see the latest value, starting from false.
 */
package com.pelvirex.nrservices.permissions

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object PlannerPermissionState {
    private val _locationPermissionGranted = MutableStateFlow(false)
    val locationPermissionGranted: StateFlow<Boolean> = _locationPermissionGranted

    fun update(granted: Boolean) {
        _locationPermissionGranted.value = granted
    }
}
