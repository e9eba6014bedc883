/*
 * Default key function that returns null whatever item it receives.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

private object ItemsDefaultKey : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
