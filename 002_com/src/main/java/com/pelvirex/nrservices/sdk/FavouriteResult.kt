/*
 * Represents the outcome of a favourite lookup as either a found UserServiceFavourite or the None
 * singleton.
 */
package com.pelvirex.nrservices.sdk

import com.pelvirex.nrservices.sdk.common.UserServiceFavourite

public sealed class FavouriteResult {

    public data class Favourite(public val userServiceFavourite: UserServiceFavourite) : FavouriteResult()

    public object None : FavouriteResult()

}
