/*
 * Holds one service's details as decoded from JSON: calling points before and after this location,
 * formation, operator, cancellation and delay text, platform, and arrival and departure times.
 * kotlinx.serialization fills it from the keys named in each SerialName, and nothing here changes
 * the values.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only formation has a default, so under default Json settings a missing key for any other field
 * fails decoding, while nullable fields accept an explicit null. std is the only var and can be
 * reassigned after decoding.
 */
@Serializable
data class NRServiceDetailsItem(
    @SerialName("adhocAlerts")
    val adhocAlerts: List<String>?,
    @SerialName("formation")
    val formation: NRFormationData? = null,
    @SerialName("previousCallingPoints")
    val previousCallingPoints: List<NRCallingPoint>?,
    @SerialName("subsequentCallingPoints")
    val subsequentCallingPoints: List<NRCallingPoint>?,
    @SerialName("generatedAt")
    val generatedAt: String,
    @SerialName("serviceType")
    val serviceType: NRTransportType,
    @SerialName("locationName")
    val locationName: String,
    @SerialName("crs")
    val crs: String,
    @SerialName("operator")
    val operator: String?,
    @SerialName("operatorCode")
    val operatorCode: String?,

    // runtime Service Details
    @SerialName("rsid")
    val rsid: String?,
    @SerialName("isCancelled")
    val isCancelled: Boolean?,
    @SerialName("cancelReason")
    val cancelReason: String?,
    @SerialName("delayReason")
    val delayReason: String?,
    @SerialName("overdueMessage")
    val overdueMessage: String?,
    @SerialName("length")
    val length: Int?,
    @SerialName("detachFront")
    val detachFront: Boolean?,
    @SerialName("isReverseFormation")
    val isReverseFormation: Boolean?,
    @SerialName("platform")
    val platform: String?,

    // Timing
    @SerialName("sta")
    val sta: String?,
    @SerialName("eta")
    val eta: String?,
    @SerialName("ata")
    val ata: String?,
    @SerialName("std")
    var std: String?,
    @SerialName("etd")
    val etd: String?,
    @SerialName("atd")
    val atd: String?
) {
    // The empty companion object lets extension members be declared on the type itself.
    companion object
}
