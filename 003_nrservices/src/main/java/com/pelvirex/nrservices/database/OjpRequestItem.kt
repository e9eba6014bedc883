/*
 * Holds one stored request row, with a nullable request time, and a toString that builds a
 * margin-trimmed multi-line block.
 */
package com.pelvirex.nrservices.database

import kotlin.text.trimMargin

data class OjpRequestItem (
  val id: Long,
  val origin: String,
  val destination: String,
  val requestTime: Long?
) {
  override fun toString(): String = """
  |OjpRequestItem [
  |  id: $id
  |  origin: $origin
  |  destination: $destination
  |  requestTime: $requestTime
  |]
  """.trimMargin()
}
