/*
 * Holds one calling point of a service, decoded with kotlinx.serialization, where the short keys
 * st, et and at map to scheduled, estimated and actual times.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only formation has a default, so under default Json settings the other nullable keys must still
 * appear, even as null.
 */
@Serializable
data class NRCallingPointItem(
    val locationName: String,
    val crs: String,
    @SerialName("st")
    val scheduledTime: String?,
    @SerialName("et")
    val estimatedTime: String?,
    @SerialName("at")
    val actualTime: String?,
    val isCancelled: Boolean?,
    val length: Int?,
    val detachFront: Boolean?,
    val adhocAlerts: List<String>?,
    val formation: NRFormationData? = null,
)
