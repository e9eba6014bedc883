package com.pelvirex.nrservices.security

/**
 * Provides a runtime x-api-key value for OJP API calls.
 */
interface ApiKeyProvider {
    /**
     * A null result means no key is currently held for the header.
     */
    fun get(): String?
    fun set(value: String?)
}
