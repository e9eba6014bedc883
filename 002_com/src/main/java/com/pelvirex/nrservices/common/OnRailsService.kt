/*
 * Bundles a journey's service items, endpoints and messages; only the service descriptor has no
 * default.
 */
package com.pelvirex.nrservices.common

data class OnRailsService constructor(
    val allServices: List<OnRailsServiceItem> = emptyList(),
    val departureLocation: String = "",
    val destinationLocation: String = "",
    val nrMessages: String = "",
    val serviceDescriptor: ServiceDescriptor
)
