/*
 * Holds a train operator's name and code, either of which may be null.
 */
package com.pelvirex.nrservices.common

data class OnRailsTrainOperator(
    val name: String?,
    val code: String?
)
