package com.pelvirex.nrservices.ui.journeyplanner.singlejourney

/**
 * Maps a list index to the content type of the item at that index
 */
class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
