/*
 * An immutable snapshot of one service, holding its status, type, mode, optional times, platform,
 * operator and optional formation.
 */
package com.pelvirex.nrservices.common

data class BasicServiceItem(
    val status: ServiceStatus,
    val serviceType: ServiceType,
    val transportMode: ServiceTransportMode,
    val serviceTime: Long?,
    val estimatedTime: Long?,
    val platform: String?,
    val trainOperator: TrainOperator,
    val formationData: FormationData?
)
