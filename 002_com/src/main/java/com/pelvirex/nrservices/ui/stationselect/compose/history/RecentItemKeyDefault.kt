/*
 * Returns null for every station, fitting anywhere a (StationLocation) -> Any? is expected.
 */
package com.pelvirex.nrservices.ui.stationselect.compose.history

import com.pelvirex.nrstations.common.StationLocation

object RecentItemKeyDefault : (StationLocation) -> Nothing? {
    override fun invoke(it: StationLocation): Nothing? = null
}
