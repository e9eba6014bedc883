/*
 * Passes each saved favourite from a save flow to the view model's favourite update state as a
 * saved event, after logging it. The flow carries bare values, so there is no failure branch.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

class FavouriteSavedCollector(
    private val viewModel: ServicesViewModel
) : FlowCollector<UserServiceFavourite> {
    override suspend fun emit(value: UserServiceFavourite) {
        Napier.d(tag = "ServicesViewModel") { "Favourite saved $value" }
        viewModel._favouriteUpdateState.emit(FavouriteUpdateState.FavouriteSaved(value))
    }
}
