package com.pelvirex.nrservices.security

/**
 * Centralized header names for outbound Services requests.
 */
object RequestConstants {

    /** Identifies which client platform issued the request. */
    const val HEADER_CLIENT_PLATFORM: String = "X-Client-Platform"

    /** App version of the client. */
    const val HEADER_CLIENT_VERSION: String = "X-Client-Version"

    /** Build number of the client. */
    const val HEADER_CLIENT_BUILD: String = "X-Client-Build"

    /** Runtime API key for OJP access. */
    const val HEADER_API_KEY: String = "x-api-key"
}
