/*
 * Turns each result of a favourite removal into a favourite update state on the view model.
 * Success becomes FavouriteRemoved with the returned favourite, and failure becomes Error after an
 * error log.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

internal class FavouriteStatusCollector(
    private val viewModel: ServicesViewModel
) : FlowCollector<ResultState<UserServiceFavourite>> {
    override suspend fun emit(value: ResultState<UserServiceFavourite>) {
        when (value) {
            is ResultState.Success -> {
                Napier.d(tag = "ServicesViewModel") { "Favourite removed $value" }

                viewModel._favouriteUpdateState.emit(
                    FavouriteUpdateState.FavouriteRemoved(value.data)
                )
            }

            is ResultState.Failure -> {
                Napier.e(tag = "ServicesViewModel") {
                    "removeFavourite failure ${value.error}"
                }

                // The message is null when the failure carries no error or the error has no
                // message, so Error must accept null.
                viewModel._favouriteUpdateState.emit(FavouriteUpdateState.Error(value.error?.message))
            }
        }
    }
}
