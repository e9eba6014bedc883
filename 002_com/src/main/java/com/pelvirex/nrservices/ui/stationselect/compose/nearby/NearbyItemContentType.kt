/*
 * Turns a per-distance content-type function into an index lookup over a fixed list; out-of-range
 * indices throw.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.nearby

import com.pelvirex.nrstations.common.StationDistance

class NearbyItemContentType(
    private val contentType: (StationDistance) -> Any?,
    private val items: List<StationDistance>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
