/*
 * Carries one service record as an immutable value; all five fields are non-null.
 */
package com.pelvirex.nrservices.database

public data class NRService(
  public val id: Long,
  public val serviceType: String,
  public val origin: String,
  public val destination: String,
  public val messages: String,
)
