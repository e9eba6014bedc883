/*
 * Serializable operator record of a code and a name, both required strings.
 */
package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.Serializable

@Serializable
data class Operator(
    val code: String,
    val name: String
)
