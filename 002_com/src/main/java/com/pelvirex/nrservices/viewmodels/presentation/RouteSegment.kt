/*
 * Two-state value for a route segment: active or inactive.
 */
package com.pelvirex.nrservices.viewmodels.presentation

enum class RouteSegment {
    ACTIVE,
    INACTIVE
}
