package com.pelvirex.nrservices.common

/**
 * Single service item is a broader definition of a service that includes the service unique identifier
 *
 * @property serviceDuration duration of the service
 * @property arrivalTime arrival time of the service
 * @constructor Create Single service item
 */
data class SingleServiceItem(
    val basicServiceItem: BasicServiceItem,
    val serviceId: String,
    val serviceDuration: Long?,
    val arrivalTime: Long?,
    val destinations: List<ServiceLocation>
)
