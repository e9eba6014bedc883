/*
 * Carries one coach record as an immutable value; five of its eight fields may be null.
 */
package com.pelvirex.nrservices.database

public data class CoachItem(
  public val id: Long,
  public val favouriteRefId: Long,
  public val serviceIdRef: String,
  public val coachClass: String?,
  public val toiletStatus: String?,
  public val toiletType: String?,
  public val coachLoading: Long?,
  public val coachId: String?,
)
