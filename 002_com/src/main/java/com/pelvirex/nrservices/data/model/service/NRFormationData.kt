/*
 * Holds serialized formation data: an average loading value, a flag saying whether it was
 * specified, and optional coaches.
 */
package com.pelvirex.nrservices.data.model.service

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because coaches defaults to null, input without a coaches key still decodes, while avgLoading
 * and avgLoadingSpecified are required.
 */
@Serializable
data class NRFormationData(@SerialName("avgLoading") val avgLoading: Int,
                           @SerialName("avgLoadingSpecified") val avgLoadingSpecified: Boolean,
                           @SerialName("coaches") val coaches: MutableList<NRCoachData>? = null)
