/*
 * Loading levels from LOW to HIGH, plus a separate UNKNOWN level.
 */
package com.pelvirex.nrservices.common

enum class LoadingIndicator {
    LOW,
    MEDIUM,
    HIGH,
    UNKNOWN
}
