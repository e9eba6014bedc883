/*
 * Returns, for a given index, the key function's result for that item.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

private class ItemKeyLookupCopy(private val key: (Any) -> Any, private val items: List<Any>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
