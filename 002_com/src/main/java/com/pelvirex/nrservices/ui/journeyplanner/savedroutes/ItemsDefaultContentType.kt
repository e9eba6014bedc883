/*
 * Default content-type function that returns null for any item.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

private object ItemsDefaultContentType : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
