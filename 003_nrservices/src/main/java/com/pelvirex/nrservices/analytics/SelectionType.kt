/*
 * Shared string constants naming the two kinds of selection.
 */
package com.pelvirex.nrservices.analytics

object SelectionType {
    const val ROUTE = "route"
    const val SERVICE = "service"
}
