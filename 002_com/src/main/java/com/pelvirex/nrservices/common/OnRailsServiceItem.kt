package com.pelvirex.nrservices.common

/**
 * Equality, hashCode and copy cover all twelve properties, including the nullable times and
 * formation data.
 */
data class OnRailsServiceItem (
    val status: SERVICE_STATUS,
    val serviceType: OnRailsServiceType,
    val serviceId: String,
    val transportMode: OnRailsServiceTransportMode,
    val serviceTime: Long?,
    val estimatedTime: Long?,
    val destinations: List<OnRailsServiceLocation>,
    val platform: String?,
    val serviceDuration: Long?,
    val arrivalTime: Long?,
    val operator: String?,
    val formationData: OnRailsFormationData?
)
