/*
 * Turns a per-station content-type function into an index lookup over a fixed list; out-of-range
 * indices throw.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.history

import com.pelvirex.nrstations.common.StationLocation

class RecentItemContentType(
    private val contentType: (StationLocation) -> Any?,
    private val items: List<StationLocation>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
