/*
 * Wires the data layer into Koin: each repository receives its API proxy, cache and coroutine
 * dispatcher from the container. The caches, Platform and the HttpClient named
 * "PlatformHttpClient" must be resolvable from the container. Both proxies read "SERVER_URL" from
 * Koin properties, which must be set before they are resolved.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.cache.FavouritesCache
import com.pelvirex.nrservices.cache.OjpCache
import com.pelvirex.nrservices.cache.ServicesCache
import com.pelvirex.nrservices.domain.FavouritesRepository
import com.pelvirex.nrservices.domain.OjpRepository
import com.pelvirex.nrservices.domain.ServicesRepository
import com.pelvirex.nrservices.shared.Platform
import dev.tmapps.konnection.Konnection
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * With createdAtStart, the single definitions are built as soon as the module loads, so a missing
 * property or dependency fails at startup.
 */
val nrServicesDataModule = module(createdAtStart = true) {
    factory<CoroutineDispatcher> { Dispatchers.Default }

    // One shared proxy; a missing "token" property yields null rather than an error.
    single<ServicesAPI> {
        ServicesProxy(
                get<HttpClient>(named("PlatformHttpClient")),
                getProperty("SERVER_URL"),
                getPropertyOrNull("token")
        )
    }

    // A factory, so every injection gets a new repository, though all of them share the single
    // ServicesAPI.
    factory<ServicesRepository> {
        val api = get<ServicesAPI>()
        val dispatcher = get<CoroutineDispatcher>()
        val cache = get<ServicesCache>()
        val platform = get<Platform>()
        ServicesRepositoryImpl(api, dispatcher, cache, platform)
    }

    factory<FavouritesRepository> {
        val cache = get<FavouritesCache>()
        FavouritesRepositoryImpl(cache)
    }

    single<NetworkStatusObserver> {
        NetworkStatusObserverImpl(Konnection.createInstance(true))
    }

    // Unlike ServicesAPI, each resolution creates a new proxy, and no token is passed.
    factory<OjpAPI> {
        OjpProxy(
                get<HttpClient>(named("PlatformHttpClient")),
                getProperty("SERVER_URL"))
    }
    factory<OjpRepository> {
        val api = get<OjpAPI>()
        val cache = get<OjpCache>()
        val dispatcher = get<CoroutineDispatcher>()
        OjpRepositoryImpl(api, cache, dispatcher)
    }
}
