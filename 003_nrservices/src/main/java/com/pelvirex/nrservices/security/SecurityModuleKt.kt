@file:JvmName("SecurityModuleKt")

package com.pelvirex.nrservices.security

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Provides a Koin module that binds [ApiKeyProvider].
 *
 * The default implementation is in-memory only.
 */
fun apiKeyModule(
    initialApiKey: String?
): Module = module {
    // Single instance, so every consumer sees keys stored later through set().
    single<ApiKeyProvider> { InMemoryApiKeyProvider(initial = initialApiKey) }
}
