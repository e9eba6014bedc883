/*
 * Declares suspend calls that fetch journey details and calling points between an origin and a
 * destination CRS at given local date-times. Requests for journey details take extra options,
 * while requests for calling points take both departure and arrival times.
 */
package com.pelvirex.nrservices.data

import com.pelvirex.nrservices.common.ojp.OjpCallingPointsResponse
import com.pelvirex.nrservices.common.ojp.OjpResponse
import kotlinx.datetime.LocalDateTime

interface OjpAPI {

    suspend fun getJourneyDetails(
        originCrs: String,
        destinationCrs: String,
        ojpDateTime: LocalDateTime,
        ojpAPIRequestOptions: OjpAPIRequestOptions
    ): OjpResponse

    /**
     * Needs both departure and arrival date-times, unlike getJourneyDetails, which takes a single
     * date-time and options.
     */
    suspend fun getJourneyCallingPoints(
        originCrs: String,
        destinationCrs: String,
        departureDateTime: LocalDateTime,
        arrivalDateTime: LocalDateTime,
    ): OjpCallingPointsResponse
}
