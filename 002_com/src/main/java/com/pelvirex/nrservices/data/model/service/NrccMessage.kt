/*
 * A serializable wrapper that holds one message text in its value property.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.Serializable

@Serializable
public data class NrccMessage(
    val value: String
)
