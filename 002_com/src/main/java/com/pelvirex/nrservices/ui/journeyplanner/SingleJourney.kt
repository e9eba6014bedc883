/*
 * Serializable navigation route whose isCached flag defaults to false when omitted.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import kotlinx.serialization.Serializable

@Serializable
data class SingleJourney(val isCached: Boolean = false)
