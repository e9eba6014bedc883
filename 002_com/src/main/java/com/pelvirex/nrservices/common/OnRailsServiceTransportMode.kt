/*
 * Kinds of vehicle a single service can be operated by.
 */
package com.pelvirex.nrservices.common

enum class OnRailsServiceTransportMode {
    TRAIN,
    BUS,
    FERRY
}
