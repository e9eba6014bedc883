/*
 * Lists the time contexts a request may use: none, now, today or tomorrow.
 */
package com.pelvirex.nrservices.sdk.common

enum class ContextTimeRequest {
    NONE,
    NOW,
    TODAY,
    TOMORROW
}
