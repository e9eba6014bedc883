/*
 * Koin module that builds the four use cases on each request, taking repositories and settings
 * from the container.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.common.DefaultRetryPolicy
import org.koin.dsl.module

/**
 * createdAtStart affects only singles, so none of these factories are built at startup.
 */
val nrServicesDomainModule = module(createdAtStart = true) {
    // Syntax when using a lambda definition
    factory {
        // Untyped get() is inferred from the constructor parameter; the retry policy is
        // constructed here, not resolved.
        GetServicesUseCase(get<ServicesRepository>(), get(), DefaultRetryPolicy())
    }

    factory {
        GetFavouritesUseCase(get<FavouritesRepository>(), get())
    }

    factory {
        GeofencesUseCase(get<FavouritesRepository>(), get<ServicesSettings>())
    }

    factory {
        GetOjpUseCase(get<OjpRepository>(), get(), DefaultRetryPolicy())
    }
}
