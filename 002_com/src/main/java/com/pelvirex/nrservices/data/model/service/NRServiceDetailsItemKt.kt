@file:JvmName("NRServiceDetailsItemKt")

package com.pelvirex.nrservices.data.model.service

import com.pelvirex.nrservices.data.mappers.toOnRailsReportedTime

import kotlinx.datetime.LocalDateTime

// Estimated departure time if known, otherwise the actual departure time
fun NRServiceDetailsItem.getReportedDepartureTime(serviceLocalTimeReference: LocalDateTime): Long? =
    if (etd != null) {
        // The estimate takes priority even when an actual time also exists.
        etd.toOnRailsReportedTime(serviceLocalTimeReference)
    } else {
        // Null when neither estimated nor actual departure time is present.
        atd?.toOnRailsReportedTime(serviceLocalTimeReference)
    }

// Estimated arrival time if known, otherwise the actual arrival time
fun NRServiceDetailsItem.getReportedArrivalTime(serviceLocalTimeReference: LocalDateTime): Long? =
    if (eta != null) {
        eta.toOnRailsReportedTime(serviceLocalTimeReference)
    } else {
        // Same fallback as departures: null when neither arrival time exists.
        ata?.toOnRailsReportedTime(serviceLocalTimeReference)
    }
