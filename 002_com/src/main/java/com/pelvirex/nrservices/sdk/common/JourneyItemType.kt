/*
 * Marks a journey item as either real-time or cached.
 */
package com.pelvirex.nrservices.sdk.common

enum class JourneyItemType {
    REAL_TIME,
    CACHED
}
