package com.pelvirex.nrservices.common.ojp

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A service bulletin with its [title], fuller [description], an optional [url] to more detail,
 * and the [alert], [cleared] and [disruption] flags.
 */
@Serializable
data class ServiceBulletin(
    @SerialName("alert")
    val alert: Boolean?,
    @SerialName("cleared")
    val cleared: Boolean?,
    @SerialName("description")
    val description: String?,
    @SerialName("disruption")
    val disruption: Boolean?,
    @SerialName("title")
    val title: String?,
    @SerialName("url")
    val url: String?,
)
