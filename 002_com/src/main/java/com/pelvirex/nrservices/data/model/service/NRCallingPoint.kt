/*
 * Models a list of calling points with its transport type and association flags, read by
 * kotlinx.serialization from the @SerialName keys.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so a JSON null in any of them decodes without error.
 */
@Serializable
data class NRCallingPoint(
    @SerialName("callingPoint")
    val callingPoint: List<NRCallingPointItem>?,
    @SerialName("serviceType")
    val serviceType: NRTransportType?,
    @SerialName("assocIsCancelled")
    val assocIsCancelled: Boolean?,
    @SerialName("serviceChangeRequired")
    val serviceChangeRequired: Boolean?
)
