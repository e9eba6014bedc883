package com.pelvirex.nrservices.data

import kotlinx.serialization.Serializable

/**
 * Standard error envelope for API failures.
 */
@Serializable
data class ApiError(
    val code: String? = null,
    val message: String? = null,
    val details: String? = null,
    val traceId: String? = null,
)
