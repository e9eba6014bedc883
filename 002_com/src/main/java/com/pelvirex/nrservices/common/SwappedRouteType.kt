/*
 * Names a swap kind as either SERVICE or STATION, with no data.
 */
package com.pelvirex.nrservices.common

enum class SwappedRouteType{
    SERVICE, STATION
}
