/*
 * Turns each favourite lookup result from the SDK into ViewModel state. A found favourite or a
 * confirmed absence goes to the ViewModel's favourite loaded state. A failure goes to its
 * favourite update state instead. The collector keeps no state of its own and writes straight into
 * the shared ViewModel flows.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.FavouriteResult
import com.pelvirex.nrservices.sdk.ResultState
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for favourite-or-None results.
 *
 * It maps the SDK favourite result into the ViewModel's favourite loading state; failures are
 * reported through the favourite update state.
 */
internal class FavouriteOrNullCollector(
    private val viewModel: ServicesViewModel,
) : FlowCollector<ResultState<FavouriteResult>> {
    override suspend fun emit(favResultState: ResultState<FavouriteResult>) {
        when (favResultState) {
            is ResultState.Success -> {
                when (
                    val result = favResultState.data
                ) {
                    is FavouriteResult.Favourite -> {
                        Napier.d(tag = "ServicesViewModel") { "getFavouriteOrNull id: ${result.userServiceFavourite.favouriteId}" }
                        viewModel._favouriteLoadedState.emit(
                            FavouriteLoadedState.Loaded(result.userServiceFavourite),
                        )
                    }
                    is FavouriteResult.None -> {
                        Napier.d(tag = "ServicesViewModel") { "getFavouriteOrNull None" }
                        // An absent favourite still counts as a successful load, so it is emitted
                        // to the loaded state and not to the error path.
                        viewModel._favouriteLoadedState.emit(FavouriteLoadedState.None)
                    }
                }
            }
            is ResultState.Failure -> {
                Napier.e(tag = "ServicesViewModel") { "getFavouriteOrNull Failure ${favResultState.error}" }
                // On failure the loaded state receives nothing. The message passed on is null when
                // either the error or its message is null.
                viewModel._favouriteUpdateState.emit(
                    FavouriteUpdateState.Error(favResultState.error?.message),
                )
            }
        }
    }
}
