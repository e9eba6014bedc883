/*
 * Holds the API key in a volatile field, so a set on one thread is visible to gets on other
 * threads.
 */
package com.pelvirex.nrservices.security

class InMemoryApiKeyProvider(
    initial: String? = null
) : ApiKeyProvider {

    @Volatile
    private var key: String? = initial

    override fun get(): String? = key
    override fun set(value: String?) {
        key = value
    }
}
