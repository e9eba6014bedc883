/*
 * Whether a favourite is loading, loaded or absent.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite

sealed interface FavouriteLoadedState {
    /**
     * Plain object, not a data object, so toString gives the default name and hash.
     */
    object Loading : FavouriteLoadedState
    data class Loaded(val favourite: UserServiceFavourite) : FavouriteLoadedState
    object None : FavouriteLoadedState
}
