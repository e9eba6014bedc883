package com.pelvirex.nrservices.ui.journeyplanner.singlejourney

/**
 * Maps a list index to the key of the item at that index
 */
class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside 0 until items.size throws before key runs.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
