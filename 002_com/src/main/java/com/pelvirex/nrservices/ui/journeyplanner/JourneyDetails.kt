/*
 * Declares one serializable singleton that carries no data, only its type.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import kotlinx.serialization.Serializable

/**
 * The object declares no properties, so it serializes with no fields.
 */
@Serializable
object JourneyDetails
