/*
 * Declares the serializable planner route, which takes no arguments.
 */
package com.pelvirex.nrservices.ui.journeyplanner

import kotlinx.serialization.Serializable

@Serializable
object Planner
