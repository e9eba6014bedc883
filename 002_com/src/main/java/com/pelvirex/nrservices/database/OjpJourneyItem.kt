/*
 * Carries one journey record as an immutable value; all ten fields are non-null, with times,
 * durations and timeOption held as Long.
 */
package com.pelvirex.nrservices.database

public data class OjpJourneyItem(
  public val id: Long,
  public val originCrs: String,
  public val originName: String,
  public val destinationCrs: String,
  public val destinationName: String,
  public val departureTime: Long,
  public val arrivalTime: Long,
  public val totalDuration: Long,
  public val plannedTime: Long,
  public val timeOption: Long,
)
