/*
 * Registers the SDK's planner, station-search and station-select view models with Koin, plus a
 * location service, so screens obtain them by injection rather than constructing them.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.shared.LocationService
import com.pelvirex.nrservices.viewmodels.planner.PlannerCacheViewModel
import com.pelvirex.nrservices.viewmodels.planner.PlannerCallingPointsViewModel
import com.pelvirex.nrservices.viewmodels.planner.PlannerViewModel
import com.pelvirex.nrservices.viewmodels.search.SearchableStationSelectViewModel
import com.pelvirex.nrservices.viewmodels.select.FavouriteSelectViewModel
import com.pelvirex.nrservices.viewmodels.select.NearbySelectViewModel
import com.pelvirex.nrservices.viewmodels.select.RecentSelectViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val nrSdkViewModelsModule = module {
    // Each viewModel entry ties its instance to the requesting owner's ViewModel lifecycle, so it
    // survives configuration changes.
    viewModel { PlannerViewModel() }

    viewModel { PlannerCacheViewModel() }

    viewModel { SearchableStationSelectViewModel() }

    viewModel { RecentSelectViewModel() }

    viewModel { NearbySelectViewModel() }

    viewModel { FavouriteSelectViewModel() }

    viewModel { PlannerCallingPointsViewModel() }

    // factory builds a new LocationService on every injection, so callers never share one.
    factory { LocationService() }
}
