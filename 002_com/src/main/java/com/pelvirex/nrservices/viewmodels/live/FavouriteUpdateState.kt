/*
 * States of saving or removing a favourite, each success carrying the affected favourite.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite

sealed interface FavouriteUpdateState {
    object Loading : FavouriteUpdateState
    data class FavouriteRemoved(val favourite: UserServiceFavourite) : FavouriteUpdateState
    data class FavouriteSaved(val favourite: UserServiceFavourite) : FavouriteUpdateState
    /**
     * Failure text is nullable and may be absent.
     */
    data class Error(val error: String?) : FavouriteUpdateState
}
