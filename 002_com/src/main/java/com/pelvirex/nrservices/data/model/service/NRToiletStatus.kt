package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The status of the toilets, serialized as "0" (UNKNOWN), "1" (IN_SERVICE) or "2" (NOT_IN_SERVICE).
 */
@Serializable
enum class NRToiletStatus {
    /**
     * Any other status string fails decoding rather than falling back to UNKNOWN.
     */
    @SerialName("0")
    UNKNOWN,

    @SerialName("1")
    IN_SERVICE,

    @SerialName("2")
    NOT_IN_SERVICE
}
