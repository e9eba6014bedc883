/*
 * Binds the favourites, services and OJP caches and the database wrappers behind them in Koin.
 * Every binding except ServicesSettings is a factory, so each get() builds a new object, including
 * a new NRServicesDb for each wrapper that asks for one.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.NRServicesDb
import com.russhwolf.settings.Settings
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.datetime.Clock
import org.koin.core.qualifier.named
import org.koin.dsl.module

val nrServicesFavouritesCacheModule =
	module(createdAtStart = true) {
		factory<CoroutineDispatcher> {
			// Passed as requestDispatcher into the favourites, services and OJP search database
			// wrappers.
			Dispatchers.Default
		}

		factory<FavouritesCache> {
			FavouritesCacheImpl(dbWrapper = get())
		}

		factory<FavouritesMigrationHandler> { FavouritesMigrationHandlerImpl(settings = get(), favouritesRepository = get()) }

		factory {
			// Resolution fails unless a definition is registered under the "ServicesSqlDriver"
			// qualifier.
			NRServicesDb(get(named("ServicesSqlDriver")))
		}

		factory<FavouritesDBWrapper> {
			FavouritesDBWrapperImpl(
				nrServicesDb = get(),
				requestDispatcher = get(),
				servicesSettings = get(),
			)
		}

		factory<ServicesCache> {
			ServicesCacheImpl(
				servicesDBWrapper = get(),
				clock = get(),
			)
		}

		factory<ServicesDBWrapper> {
			ServicesDBWrapperImpl(nrServicesDb = get(), requestDispatcher = get())
		}

		factory<Clock> {
			Clock.System
		}

		single<ServicesSettings> {
			ServicesSettingsImpl(
				settings = get<Settings.Factory>().create(getProperty<String>("GroupName")),
			)
		}

		factory<OjpSearchDbWrapper> {
			OjpSearchDbWrapperImpl(nrServicesDb = get(), requestDispatcher = get())
		}

		factory<OjpJourneyDbWrapper> {
			OjpJourneyDbWrapperImpl(db = get())
		}

		factory<OjpCache> {
			OjpCacheImpl(
				ojpSearchDbWrapper = get(),
				ojpJourneyDbWrapper = get(),
			)
		}
	}
