/*
 * Top-level entry point that logs the granted value, then forwards it to PlannerPermissionState.
 */
@file:JvmName("PlannerPermissionStateKt")

package com.pelvirex.nrservices.permissions

import io.github.aakira.napier.Napier

fun updatePlannerLocationGranted(granted: Boolean) {
    Napier.d("PlannerPermissionState: updatePlannerLocationGranted($granted)")
    PlannerPermissionState.update(granted)
}
