package com.pelvirex.nrservices.sdk.common

import androidx.compose.runtime.internal.StabilityInferred
import com.pelvirex.nrservices.common.UserServiceType

/**
 * Request parameters; destinationCrs defaults to null, so callers may omit it.
 */
@StabilityInferred(parameters = 1)
data class ServiceRequestor (
    val originCrs: String,
    val destinationCrs: String? = null,
    val userServiceType: UserServiceType
)
