/*
 * Carries per-request options; arriveByFlag defaults to false when omitted.
 */
package com.pelvirex.nrservices.common

data class OjpRequestOptions(
        val arriveByFlag: Boolean = false
)
