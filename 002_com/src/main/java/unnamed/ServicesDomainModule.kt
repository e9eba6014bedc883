package unnamed

import com.pelvirex.nrservices.common.DefaultRetryPolicy
import com.pelvirex.nrservices.domain.FavouritesRepository
import com.pelvirex.nrservices.domain.GetFavouritesUseCase
import com.pelvirex.nrservices.domain.GetServicesUseCase
import com.pelvirex.nrservices.domain.ServicesRepository
import kotlinx.coroutines.CoroutineDispatcher
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Factories build a new use case on every get(); createdAtStart only eagerly creates singles, so
 * nothing here is built at startup.
 */
val nrServicesDomainModule: Module = module(createdAtStart = true) {
    factory {
        // The retry policy is created directly here rather than resolved from Koin.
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
