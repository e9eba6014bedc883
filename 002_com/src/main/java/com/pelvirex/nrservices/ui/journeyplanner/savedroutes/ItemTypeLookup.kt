/*
 * Maps an index to the content type the function gives that item, possibly null.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

private class ItemTypeLookup(private val contentType: (Any) -> Any?, private val items: List<Any>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
