/*
 * Registers Koin factories that build a new services or favourites use case on each injection,
 * using repositories and a dispatcher resolved from the graph.
 */
package com.pelvirex.nrservices.domain

import com.pelvirex.nrservices.common.DefaultRetryPolicy
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.module.Module
import org.koin.dsl.module

val nrServicesDomainModule: Module = module(createdAtStart = true) {
    factory {
        // Each instance gets its own DefaultRetryPolicy, created here instead of resolved from
        // Koin.
        GetServicesUseCase(
            get<ServicesRepository>(),
            get<CoroutineDispatcher>(),
            DefaultRetryPolicy()
        )
    }

    factory {
        GetFavouritesUseCase(
            get<FavouritesRepository>()
        )
    }
}
