package com.pelvirex.nrservices.cache

import kotlinx.serialization.Serializable

/**
 * The station codes registered as geofences, kept in settings. Serializable, so
 * kotlinx.serialization can encode and decode the codes list.
 */
@Serializable
class GeofencedStationCodes(val codes: List<String>)
