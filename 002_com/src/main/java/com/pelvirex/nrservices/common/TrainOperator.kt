/*
 * Immutable pairing of an operator name and code, both of which may be null.
 */
package com.pelvirex.nrservices.common

data class TrainOperator(
    val name: String?,
    val code: String?
)
