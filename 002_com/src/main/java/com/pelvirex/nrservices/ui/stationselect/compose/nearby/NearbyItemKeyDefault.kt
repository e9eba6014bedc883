/*
 * Returns null for every StationDistance, fitting anywhere a (StationDistance) -> Any? is
 * expected.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.nearby

import com.pelvirex.nrstations.common.StationDistance

object NearbyItemKeyDefault : (StationDistance) -> Nothing? {
    override fun invoke(it: StationDistance): Nothing? = null
}
