// Stand-in for the sibling stations library com.pelvirex.nrstations (not in this repository):
// all stations, lookup by CRS code and nearest stations, from stubs/nrstations/stations.json.
package com.pelvirex.nrstations.sdk

import com.pelvirex.nrstations.cache.CachePolicy
import com.pelvirex.nrstations.common.NearestStations
import com.pelvirex.nrstations.common.StationDistance
import com.pelvirex.nrstations.common.StationLocation
import com.pelvirex.nrstations.common.StationsResult
import com.pelvirex.nrstations.common.StationsResultState
import com.pelvirex.nrstations.shared.CFlow
import com.pelvirex.nrstations.shared.wrap
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

class NrStationsSDK {

    private val stationsResult: StationsResult by lazy {
        val text = NrStationsSDK::class.java.getResource("/nrstations/stations.json")!!.readText()
        Json.decodeFromString(StationsResult.serializer(), text)
    }

    fun getAllStations(cachePolicy: CachePolicy = CachePolicy.USE_CACHE_WITH_EXPIRY): CFlow<StationsResultState<StationsResult>> =
        answer { stationsResult }

    fun getStationLocation(vararg crsCodes: String): CFlow<StationsResultState<List<StationLocation>>> =
        answer { crsCodes.mapNotNull { code -> stationsResult.stations.firstOrNull { it.crsCode == code } } }

    fun getNearbyStations(latitude: Double, longitude: Double): CFlow<StationsResultState<NearestStations>> =
        answer {
            NearestStations(
                stationsResult.stations
                    .map { StationDistance(it, milesBetween(latitude, longitude, it.latitude, it.longitude)) }
                    .sortedBy { it.distanceInMiles }
            )
        }

    private fun <T> answer(block: () -> T): CFlow<StationsResultState<T>> = flow {
        emit(runCatching(block).fold({ StationsResultState.Success(it) }, { StationsResultState.Failure(it) }))
    }.wrap()

    private fun milesBetween(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * EARTH_RADIUS_MILES * asin(sqrt(a))
    }

    private companion object {
        const val EARTH_RADIUS_MILES = 3958.8
    }
}
