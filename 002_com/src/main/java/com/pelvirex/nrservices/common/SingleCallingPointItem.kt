package com.pelvirex.nrservices.common

/**
 * A service calling point is a structure that models the service calling point at a station,
 * @property serviceLocation the calling point location
 * @property serviceTime contains the actual and reported times for the service calling point
 * @constructor Create Service calling point
 */
data class SingleCallingPointItem(val serviceLocation: ServiceLocation, val serviceTime: ServiceTime)
