/*
 * Serializable navigation route whose only argument is the Int selectingStateOrdinal.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import kotlinx.serialization.Serializable

@Serializable
data class SelectStation(val selectingStateOrdinal: Int)
