/*
 * Returns, for a given index, that item's content type from the function, possibly null.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

private class ItemTypeLookupCopy(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
