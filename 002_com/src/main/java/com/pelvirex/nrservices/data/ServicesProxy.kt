/*
 * Fetches train service lists and single-service details over HTTP with a Ktor client, decoding
 * each response body into NRServiceResponse or NRServiceDetailsItem. getServices maps a
 * UserServiceType onto a departures or arrivals request. That request builds its path from CRS
 * codes and the service count, and appendParameters then adds the access token, the expand flag
 * and an optional time offset as query parameters. The base URL and token are fixed at
 * construction and shared by every request.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.common.ServiceRequestOptions
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.data.model.service.NRServiceDetailsItem
import com.pelvirex.nrservices.data.model.service.NRServiceResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class ServicesProxy(
    private val httpClient: HttpClient,
    private val baseUrl: String,
    private val token: String?
) : ServicesAPI {

    /**
     * Endpoint roots are derived once from baseUrl; for example, baseUrl "B" gives "B/departures",
     * "B/arrivals" and "B/service".
     */
    private val departuresBaseUrl = "$baseUrl/departures"
    private val arrivalsBaseUrl = "$baseUrl/arrivals"
    private val serviceDetailsBaseUrl = "$baseUrl/service"

    override suspend fun getServices(
        originCrs: String,
        destinationCrs: String?,
        userServiceType: UserServiceType,
        serviceRequestOptions: ServiceRequestOptions
    ): NRServiceResponse {
        // ALL_DEPARTURES_AND_ARRIVALS has no single endpoint here, so callers must make separate
        // departures and arrivals requests for it.
        return when (userServiceType) {
            UserServiceType.ALL_DEPARTURES -> getDepartures(
                crsFrom = originCrs,
                serviceRequestOptions = serviceRequestOptions
            )

            UserServiceType.ALL_ARRIVALS -> getArrivals(
                crsTo = originCrs,
                serviceRequestOptions = serviceRequestOptions
            )

            UserServiceType.DEPARTURES_TO_STATION -> getDepartures(
                crsFrom = originCrs,
                crsTo = destinationCrs,
                serviceRequestOptions = serviceRequestOptions
            )

            // For arrivals, originCrs names the station services arrive at and destinationCrs the
            // station they come from, the reverse of the departures case.
            UserServiceType.ARRIVALS_FROM_STATION -> getArrivals(
                crsTo = originCrs,
                crsFrom = destinationCrs,
                serviceRequestOptions = serviceRequestOptions
            )

            UserServiceType.ALL_DEPARTURES_AND_ARRIVALS -> throw IllegalArgumentException("request all services individually by departures and arrivals")
        }
    }

    private suspend fun getDepartures(
        crsFrom: String,
        crsTo: String? = null,
        serviceRequestOptions: ServiceRequestOptions
    ): NRServiceResponse {
        // Check to ensure token was supplied
        if (token == null) {
            // Fails before any network call is made when no token was supplied.
            throw InvalidTokenException()
        }

        // With crsFrom "AAA", crsTo "BBB" and numServices 10, the path is
        // "departures/AAA/to/BBB/10"; without crsTo it is "departures/AAA/10".
        val response = if (crsTo == null) {
            httpClient.get("$departuresBaseUrl/$crsFrom/${serviceRequestOptions.numServices}") {
                appendParameters(this, serviceRequestOptions)
            }
        } else {
            httpClient.get("$departuresBaseUrl/$crsFrom/to/$crsTo/${serviceRequestOptions.numServices}") {
                appendParameters(this, serviceRequestOptions)
            }
        }
        return response.body<NRServiceResponse>()
    }

    private suspend fun getArrivals(
        crsTo: String,
        crsFrom: String? = null,
        serviceRequestOptions: ServiceRequestOptions
    ): NRServiceResponse {

        val response = if (crsFrom == null) {
            httpClient.get("$arrivalsBaseUrl/$crsTo/${serviceRequestOptions.numServices}") {
                appendParameters(this, serviceRequestOptions)
            }
        } else {
            // With crsTo "BBB", crsFrom "AAA" and numServices 10, the path is
            // "arrivals/BBB/from/AAA/10".
            httpClient.get("$arrivalsBaseUrl/$crsTo/from/$crsFrom/${serviceRequestOptions.numServices}") {
                appendParameters(this, serviceRequestOptions)
            }
        }
        return response.body<NRServiceResponse>()
    }

    override suspend fun getServiceDetails(serviceId: String): NRServiceDetailsItem {
        // Check to ensure token was supplied
        if (token == null) {
            throw InvalidTokenException()
        }

        // The query is written inline instead of through appendParameters, so expand is fixed at
        // true and no timeOffset is sent.
        val response = httpClient.get("$serviceDetailsBaseUrl/$serviceId?expand=true&accessToken=$token")
        return response.body<NRServiceDetailsItem>()
    }

    private fun appendParameters(
        httpRequestBuilder: HttpRequestBuilder,
        serviceRequestOptions: ServiceRequestOptions
    ) {
        httpRequestBuilder.parameter("accessToken", token.toString())
        // expand is sent explicitly either way, as "true" or "false".
        if (serviceRequestOptions.expandedDataSet) {
            httpRequestBuilder.parameter("expand", "true")
        } else {
            httpRequestBuilder.parameter("expand", "false")
        }
        // A zero offset leaves the parameter out; an offset of 30 adds timeOffset=30.
        if (serviceRequestOptions.timeOffset != 0L) {
            httpRequestBuilder.parameter("timeOffset", serviceRequestOptions.timeOffset)
        }
    }
}
