/*
 * Gives a lazy list the key for an index by passing that item to key.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.favourites

class FavouriteSelectItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
