/*
 * Value holder for one coach; toilet availability and loading parameter default to null.
 */
package com.pelvirex.nrservices.common.coach

import com.pelvirex.nrservices.common.toilet.ToiletAvailability

data class CoachData(
    val coachClass: String,
    val toiletAvailability: ToiletAvailability? = null,
    val loadingParameter: Int? = null,
    val coachId: String
)
