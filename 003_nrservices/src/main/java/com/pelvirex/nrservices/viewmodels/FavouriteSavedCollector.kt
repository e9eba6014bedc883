/*
 * Forwards each favourite returned by a save flow to the view model's favourite update state as
 * FavouriteSaved, after a debug log; toggleFavouriteStatus collects with it when saving.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import io.github.aakira.napier.Napier
import kotlinx.coroutines.flow.FlowCollector

internal class FavouriteSavedCollector(
    private val viewModel: ServicesViewModel
) : FlowCollector<UserServiceFavourite> {
    override suspend fun emit(value: UserServiceFavourite) {
        Napier.d(tag = "ServicesViewModel") { "Favourite saved $value" }

        viewModel._favouriteUpdateState.emit(FavouriteUpdateState.FavouriteSaved(value))
    }
}
