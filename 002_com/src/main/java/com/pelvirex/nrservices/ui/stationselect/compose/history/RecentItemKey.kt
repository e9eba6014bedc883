/*
 * Turns a per-station key function into an index lookup over a fixed list; out-of-range indices
 * throw.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.history

import com.pelvirex.nrstations.common.StationLocation

class RecentItemKey(
    private val key: (StationLocation) -> Any?,
    private val items: List<StationLocation>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
