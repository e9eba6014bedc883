/*
 * Toilet states, with UNKNOWN alongside in-service and not-in-service.
 */
package com.pelvirex.nrservices.common

enum class OnRailsToiletStatus {
    UNKNOWN,
    IN_SERVICE,
    NOT_IN_SERVICE
}
