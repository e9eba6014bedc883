/*
 * Serializable holder for a list of station code strings.
 */
package com.pelvirex.nrservices.cache

import kotlinx.serialization.Serializable

@Serializable
class RecentSearchesStationsCodes(val codes: List<String>)
