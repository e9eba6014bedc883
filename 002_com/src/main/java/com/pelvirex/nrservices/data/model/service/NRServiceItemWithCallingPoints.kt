/*
 * Holds one service with its previous and subsequent calling points, formation, origins and
 * destinations as a plain value, which kotlinx.serialization decodes and encodes.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.Serializable

/**
 * The eight properties that default to null may be missing from the input. Every other property,
 * nullable or not, must be present, or decoding fails. The std property is the only var, so it
 * alone can be reassigned after decoding.
 */
@Serializable
data class NRServiceItemWithCallingPoints(
    val previousCallingPoints: List<NRCallingPoint>? = null,
    val subsequentCallingPoints: List<NRCallingPoint>? = null,
    val formation: NRFormationData? = null,
    val origin: List<NRServiceLocation>,
    val destination: List<NRServiceLocation>,
    val currentOrigins: List<NRServiceLocation>? = null,
    val currentDestinations: List<NRServiceLocation>? = null,

    val rsid: String?,
    val serviceID: String,
    @Deprecated("no longer used, remove from here and service, use serviceIdUrlSafe instead")
    val serviceIdGuid: String,
    @Deprecated("no longer used, remove from here and service, use serviceIdUrlSafe instead")
    val serviceIdPercentEncoded: String,
    val serviceIdUrlSafe: String,
    val serviceType: NRTransportType,
    val sta: String?,
    val eta: String?,
    var std: String?,
    val etd: String?,
    val platform: String?,
    val operator: String?,
    val operatorCode: String?,
    val isCancelled: Boolean?,
    val isCircularRoute: Boolean?,
    val isReverseFormation: Boolean?,
    val filterLocationCancelled: Boolean?,
    val length: Int?,
    val cancelReason: String?,
    val delayReason: String?,
    val detachFront: Boolean?,
    val adhocAlerts: List<String>?
)
