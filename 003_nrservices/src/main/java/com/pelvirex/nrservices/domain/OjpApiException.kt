/*
 * Carries an OJP API failure's HTTP status, optional error code, trace ID and details.
 */
package com.pelvirex.nrservices.domain

class OjpApiException(
    val httpStatus: Int,
    val code: String?,
    override val message: String,
    val traceId: String? = null,
    val details: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
