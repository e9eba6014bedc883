/*
 * Maps a list index to the key the key function gives that item.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

private class ItemKeyLookup(private val key: (Any) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
