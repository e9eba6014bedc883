package com.pelvirex.nrservices.viewmodels.planner

import com.pelvirex.nrservices.domain.OjpApiException
import io.ktor.client.plugins.ResponseException

/**
 * Maps an exception to a [PlannerUiState.Error]. For OJP API errors with the codes
 * OutwardDateTimeInThePast or ReturnDateTimeBeforeOutwardDate the details are preferred over
 * the message; other OJP errors use the message. HTTP errors get generic journey planner copy.
 */
fun Throwable.toPlannerUiError(): PlannerUiState.Error = when (this) {
    is OjpApiException -> {
        val code = this.code
        // Only the two date codes prefer details, falling back to message when details is null.
        // JourneyPlanBadSearchStatus uses message, the same as unlisted codes.
        val message = when (code) {
            "OutwardDateTimeInThePast" ->
                details ?: this.message
            "JourneyPlanBadSearchStatus" ->
                this.message
            "ReturnDateTimeBeforeOutwardDate" ->
                details ?: this.message
            else -> this.message
        }
        PlannerUiState.Error(
            httpStatusCode = httpStatus,
            error = message,
        )
    }
    is ResponseException -> PlannerUiState.Error(
        httpStatusCode = response.status.value,
        error = "Journey planner error. Please try again.",
    )
    else -> PlannerUiState.Error(
        httpStatusCode = null,
        error = "Something went wrong. Please try again.",
    )
}

/**
 * A null throwable gets the same generic error as any exception that is neither OJP nor HTTP, with
 * no status code.
 */
fun mapToPlannerUiError(t: Throwable?): PlannerUiState.Error =
    t?.toPlannerUiError() ?: PlannerUiState.Error(
        httpStatusCode = null,
        error = "Something went wrong. Please try again.",
    )
