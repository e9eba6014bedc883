/*
 * Key function that returns null for every item, whatever it receives.
 */
package com.pelvirex.nrservices.ui.journeyplanner.singlejourney

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
