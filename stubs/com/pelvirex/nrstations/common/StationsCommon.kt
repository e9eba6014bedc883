// Stand-in for the sibling stations library com.pelvirex.nrstations (not in this repository):
// the members the services SDK calls, answering from stubs/nrstations/stations.json.
package com.pelvirex.nrstations.common

import kotlinx.serialization.Serializable

@Serializable
data class StationLocation(
    val stationName: String,
    val crsCode: String,
    val latitude: Double,
    val longitude: Double,
)

data class StationDistance(val station: StationLocation, val distanceInMiles: Double)

data class NearestStations(val stationDistances: List<StationDistance>)

@Serializable
data class StationsVersion(val version: Int, val lastUpdated: Long)

@Serializable
data class StationsResult(val stations: List<StationLocation>, val version: StationsVersion)

sealed class StationsResultState<out T> {
    data class Success<T>(val data: T) : StationsResultState<T>()
    data class Failure(val error: Throwable?) : StationsResultState<Nothing>()
}

/** Where the SDKs find their server, and the token they send to it. */
data class APIConfig(
    val serverUrl: String = "http://localhost:8080",
    val serverToken: String? = null,
)

data class ClientInfo(val platform: String, val version: String, val build: String)

fun interface ClientInfoProvider {
    fun get(): ClientInfo
}
