/*
 * Passes a search request id unchanged to the delete callback it wraps.
 */
package com.pelvirex.nrservices.ui.journeyplanner.savedroutes

private class SearchRequestDelete(private val onDeleteSearchRequest: (Long) -> Unit): (Long) -> Unit {
    override fun invoke(id: Long) {
        onDeleteSearchRequest(id)
    }
}
