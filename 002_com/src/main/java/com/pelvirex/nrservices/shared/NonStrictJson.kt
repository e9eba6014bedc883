package com.pelvirex.nrservices.shared

import kotlinx.serialization.json.Json

/**
 * Decodes the server's answers, which may hold fields the models don't declare.
 */
val nonStrictJson: Json = Json {
    ignoreUnknownKeys = true
    isLenient = true
    coerceInputValues = true
}
