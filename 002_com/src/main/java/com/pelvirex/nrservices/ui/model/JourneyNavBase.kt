/*
 * Defines serializable navigation arguments for a journey search as a sealed hierarchy of two
 * variants, each carrying the origin, destination, optional via and avoid stations, a direct-only
 * flag and a request time.
 */
package com.pelvirex.nrservices.ui.model

import kotlinx.serialization.Serializable

@Serializable
sealed class JourneyNavBase {
    @Serializable
    data class JourneyNavDetails(
        val id: Long,
        val originCrs: String,
        val originName: String,
        val destinationCrs: String,
        val destinationName: String,
        val viaCrs: String? = null,
        val viaName: String? = null,
        val avoidCrs: String? = null,
        val avoidName: String? = null,
        val directTrains: Boolean = false,
        val requestTime: Long
    ) : JourneyNavBase()

    /**
     * Its fields match JourneyNavDetails exactly, so only the subclass type tells the two apart
     * when they are serialized as the sealed parent.
     */
    @Serializable
    data class JourneyNavAlternative(
        val id: Long,
        val originCrs: String,
        val originName: String,
        val destinationCrs: String,
        val destinationName: String,
        val viaCrs: String? = null,
        val viaName: String? = null,
        val avoidCrs: String? = null,
        val avoidName: String? = null,
        val directTrains: Boolean = false,
        val requestTime: Long
    ) : JourneyNavBase()
}
