/*
 * Starts or extends Koin dependency injection with the SDK, data, domain, favourites cache,
 * analytics and platform modules, and on Android can store a service token as a Koin property.
 */
package com.pelvirex.nrservices.shared

import com.pelvirex.nrservices.analytics.nrAnalyticsModule
import com.pelvirex.nrservices.cache.nrServicesFavouritesCacheModule
import com.pelvirex.nrservices.sdk.nrServicesSDKModule
import org.koin.core.KoinApplication
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.koin.dsl.KoinAppDeclaration
import com.pelvirex.nrservices.data.nrServicesDataModule
import com.pelvirex.nrservices.domain.nrServicesDomainModule

internal val nrServicesDIModule: List<Module> = listOf(
    nrServicesSDKModule,
    nrServicesDataModule,
    nrServicesDomainModule,
    nrServicesFavouritesCacheModule,
    nrAnalyticsModule
)

/**
 * Property key under which the service token is stored; code reading the token must use the same
 * key.
 */
const val TOKEN_KEY = "token"

fun initServicesSDKAndroid(appDeclaration: KoinAppDeclaration = {}, koinApp: KoinApplication? = null, token: String? = null) {
    // An existing Koin application gets the modules loaded into the global context
    val kApp = koinApp?.also {
        loadKoinModules(nrServicesDIModule + nrServicesPlatformModule)
    } ?: startKoin {
        appDeclaration()
        modules(nrServicesDIModule + nrServicesPlatformModule)
    }
    // A null token leaves the property unset.
    token?.let { t -> initialiseServiceToken(kApp, t) }
}

/**
 * Calls startKoin directly and never sets a token.
 */
fun initServicesSDKiOS() = startKoin {
    modules(nrServicesDIModule + nrServicesPlatformModule)
}

private fun initialiseServiceToken(koinApplication: KoinApplication, token: String) {
    koinApplication.koin.setProperty(TOKEN_KEY, token)
}
