/*
 * Favourite status of a route: loading, known as a Boolean, or None when unknown.
 */
package com.pelvirex.nrservices.viewmodels.planner

sealed interface RouteFavouriteState {
    data object Loading : RouteFavouriteState

    data class Loaded(val isFavourite: Boolean) : RouteFavouriteState

    data object None : RouteFavouriteState
}
