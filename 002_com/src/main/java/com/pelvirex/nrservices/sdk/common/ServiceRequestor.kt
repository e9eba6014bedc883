/*
 * Bundles an origin code, an optional destination code and a service type.
 */
package com.pelvirex.nrservices.sdk.common

import com.pelvirex.nrservices.common.UserServiceType

/**
 * Destination defaults to null, so only origin and type are required.
 */
data class ServiceRequestor (
    val originCrs: String,
    val destinationCrs: String? = null,
    val userServiceType: UserServiceType
)
