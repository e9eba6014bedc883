/*
 * Implements OjpAPI as Ktor GET requests to planner endpoints under baseUrl. A journey search puts
 * the origin, the destination and the ISO-formatted time in the path, and appendParameters turns
 * the request options into query parameters. A calling-point lookup uses only path segments. The
 * client deserializes each response body into the matching response type.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.common.ojp.OjpCallingPointsResponse
import com.pelvirex.nrservices.common.ojp.OjpResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import kotlinx.datetime.LocalDateTime

class OjpProxy(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) : OjpAPI {

    /**
     * Built once at construction, so a baseUrl of "x" gives "x/api/planner" for every call.
     */
    private val ojpBaseUrl = "$baseUrl/api/planner"

    override suspend fun getJourneyDetails(
        originCrs: String,
        destinationCrs: String,
        ojpDateTime: LocalDateTime,
        ojpAPIRequestOptions: OjpAPIRequestOptions
    ): OjpResponse {
        val formattedTime = LocalDateTime.Formats.ISO.format(ojpDateTime)
        // The builder lambda runs before execute, so the query parameters attach only to this
        // request.
        return httpClient.prepareGet("$ojpBaseUrl/$originCrs/$destinationCrs/${formattedTime}") {
            appendParameters(this, ojpAPIRequestOptions)
        }.execute().call.body<OjpResponse>()
    }

    override suspend fun getJourneyCallingPoints(
        originCrs: String,
        destinationCrs: String,
        departureDateTime: LocalDateTime,
        arrivalDateTime: LocalDateTime
    ): OjpCallingPointsResponse {
        // Both times enter the path through their toString form rather than the explicit ISO
        // formatter used in getJourneyDetails.
        return httpClient.prepareGet("$ojpBaseUrl/points/$originCrs/$destinationCrs/$departureDateTime/$arrivalDateTime")
            .execute().call.body<OjpCallingPointsResponse>()
    }

    private fun appendParameters(httpRequestBuilder: HttpRequestBuilder, ojpRequestOptions: OjpAPIRequestOptions) {
        with(httpRequestBuilder) {
            // The enums are sent as ordinals, so reordering or inserting constants in
            // OjpTimeOption or PlannerEnquiryType changes the numbers the server receives.
            parameter("itemChoiceType", ojpRequestOptions.timeOption.ordinal)
            parameter("enquiryType", ojpRequestOptions.enquiryType.ordinal)
            // Add via or avoid station, not both
            if (ojpRequestOptions.viaStationCrs != null) {
                parameter("viaCrs", ojpRequestOptions.viaStationCrs)
            } else if (ojpRequestOptions.avoidStationCrs != null) {
                parameter("avoidCrs", ojpRequestOptions.avoidStationCrs)
            }

            if (ojpRequestOptions.directTrains) {
                // don't add this at all unless required
                parameter("directTrains", "true")
            }
        }
    }

    companion object {
        const val TAG = "OjpProxy"
    }
}
