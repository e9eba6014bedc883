/*
 * Wraps a single optional UsableOjpItem, which is null by default.
 */
package com.pelvirex.nrservices.ui.journeyplanner.journeydetails

import com.pelvirex.nrservices.sdk.common.UsableOjpItem

data class UsableOjpItemContainer(
    val usableOjpItem: UsableOjpItem? = null,
)
