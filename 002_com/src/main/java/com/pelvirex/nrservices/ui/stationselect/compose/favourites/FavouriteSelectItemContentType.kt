/*
 * Gives a lazy list the content type for an index by passing that item to contentType.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.favourites

class FavouriteSelectItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
