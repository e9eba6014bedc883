/*
 * Models the lookup of a saved favourite: still loading, found with its data, or absent.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite

sealed interface FavouriteLoadedState {
    object Loading : FavouriteLoadedState
    data class Loaded(val favourite: UserServiceFavourite) : FavouriteLoadedState
    object None : FavouriteLoadedState
}
