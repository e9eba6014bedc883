/*
 * Turns a per-distance key function into an index lookup over a fixed list; out-of-range indices
 * throw.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.nearby

import com.pelvirex.nrstations.common.StationDistance

class NearbyItemKey(
    private val key: (StationDistance) -> Any?,
    private val items: List<StationDistance>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
