/*
 * Filter direction serialized as the string "0" for TO and "1" for FROM.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class NRFilterType {
    @SerialName("0")
    TO,

    @SerialName("1")
    FROM,
}
