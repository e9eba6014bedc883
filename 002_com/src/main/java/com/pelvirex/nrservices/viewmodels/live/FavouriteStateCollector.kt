/*
 * Turns each favourite lookup result into view-model state. A failure is logged and sent to the
 * favourite update state as an error. A success goes to the favourite loaded state as either the
 * loaded favourite or None.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.FavouriteResult
import com.pelvirex.nrservices.sdk.ResultState

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

class FavouriteStateCollector(private val viewModel: ServicesViewModel) : FlowCollector<ResultState<FavouriteResult>> {
    override suspend fun emit(value: ResultState<FavouriteResult>) {
        // Failures and successes go to different flows, so observers of the loaded state see
        // nothing after a failed lookup.
        when (value) {
            is ResultState.Failure -> {
                Napier.e(tag = "ServicesViewModel") { "getFavouriteOrNull Failure ${value.error}" }
                viewModel._favouriteUpdateState.emit(FavouriteUpdateState.Error(value.error?.message))
            }
            is ResultState.Success -> {
                when (val favouriteResult = value.data) {
                    is FavouriteResult.Favourite -> {
                        Napier.d(tag = "ServicesViewModel") { "getFavouriteOrNull id: ${favouriteResult.userServiceFavourite.favouriteId}" }
                        // The whole user favourite is published; its id is used only in the log
                        // line above.
                        viewModel._favouriteLoadedState.emit(FavouriteLoadedState.Loaded(favouriteResult.userServiceFavourite))
                    }
                    FavouriteResult.None -> {
                        Napier.d(tag = "ServicesViewModel") { "getFavouriteOrNull None" }
                        viewModel._favouriteLoadedState.emit(FavouriteLoadedState.None)
                    }
                }
            }
        }
    }
}
