/*
 * Turns each result of a favourite-removal flow into a favourite update state on the view model's
 * shared flow. A success carries the removed favourite, and a failure carries the error's message.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

class FavouriteRemovedCollector(
    private val viewModel: ServicesViewModel
) : FlowCollector<ResultState<UserServiceFavourite>> {
    override suspend fun emit(value: ResultState<UserServiceFavourite>) {
        when(value) {
            is ResultState.Success -> {
                Napier.d(tag = "ServicesViewModel") { "Favourite removed $value" }
                viewModel._favouriteUpdateState.emit(FavouriteUpdateState.FavouriteRemoved(value.data))
            }

            is ResultState.Failure -> {
                Napier.e(tag = "ServicesViewModel") { "removeFavourite failure ${value.error}" }
                // The error can be null, so the emitted message can also be null.
                viewModel._favouriteUpdateState.emit(FavouriteUpdateState.Error(value.error?.message))
            }
        }
    }

}
