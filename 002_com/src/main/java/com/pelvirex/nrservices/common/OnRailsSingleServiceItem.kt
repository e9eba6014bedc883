/*
 * Gathers the display data for one service into a single immutable value. Its times are Long
 * values rather than LocalDateTime, and most fields are nullable. Only cancelAndDelayData has a
 * default, so it alone may be left out when constructing.
 */
package com.pelvirex.nrservices.common

data class OnRailsSingleServiceItem(
    val status: SERVICE_STATUS,
    val serviceType: OnRailsServiceType,
    val transportMode: OnRailsServiceTransportMode,
    val serviceTime: Long?,
    val estimatedTime: Long?,
    val previousCallingPoints: List<OnRailsCallingPoint>?,
    val subsequentCallingPoints: List<OnRailsCallingPoint>?,
    val cancelAndDelayData: CancelAndDelayData? = null,
    val platform: String?,
    val adhocAlerts: List<String>?,
    val location: OnRailsServiceLocation,
    val trainOperator: OnRailsTrainOperator,
    val formationData: OnRailsFormationData?
)
