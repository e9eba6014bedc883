/*
 * Trip direction filter, serialized as "0" for TO and "1" for FROM.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class FilterType {
    @SerialName("0")
    TO,

    @SerialName("1")
    FROM
}
