/*
 * Produces random version-4 UUID strings through java.util.UUID.randomUUID.
 */
package com.pelvirex.nrservices.shared

import java.util.UUID

object UuidUtil {
    fun generateUuid(): String {
        return UUID.randomUUID().toString()
    }
}
