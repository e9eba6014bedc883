/*
 * Three route-point values, with NONE for a value that is neither origin nor destination.
 */
package com.pelvirex.nrservices.viewmodels.presentation

enum class RoutePoint {
    ORIGIN,
    DESTINATION,
    NONE
}
