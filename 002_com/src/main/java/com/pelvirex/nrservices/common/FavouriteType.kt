/*
 * Favourite kinds, stored by ordinal; HOME and WORK count as places.
 */
package com.pelvirex.nrservices.common

enum class FavouriteType {
    USER, HOME, WORK;

    companion object {
        fun isPlace(favouriteType: FavouriteType?) = favouriteType == HOME || favouriteType == WORK
    }
}
