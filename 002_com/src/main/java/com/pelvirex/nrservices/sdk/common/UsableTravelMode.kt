/*
 * Enumerates the travel modes, including two bus kinds and UNKNOWN.
 */
package com.pelvirex.nrservices.sdk.common

enum class UsableTravelMode {
    TRAIN,
    WALK,
    UNDERGROUND,
    TRANSFER,
    SCHEDULED_BUS,
    REPLACEMENT_BUS,
    UNKNOWN
}
