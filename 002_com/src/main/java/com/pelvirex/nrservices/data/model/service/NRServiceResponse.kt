/*
 * Holds one decoded service response for a location: train, bus and ferry services with calling
 * points, filter details, messages and availability flags.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Bus and ferry lists default to null so input may omit them; filterCrs reads the key filtercrs.
 */
@Serializable
data class NRServiceResponse(
    val trainServices: List<NRServiceItemWithCallingPoints>?,
    val busServices: List<NRServiceItemWithCallingPoints>? = null,
    val ferryServices: List<NRServiceItemWithCallingPoints>? = null,
    val generatedAt: String,
    val locationName: String,
    val crs: String,
    @SerialName("filtercrs") val filterCrs: String?,
    val filterLocationName: String?,
    val filterType: NRFilterType,
    val nrccMessages: List<NrccMessage>?,
    val platformAvailable: Boolean?,
    val areServicesAvailable: Boolean?
)
