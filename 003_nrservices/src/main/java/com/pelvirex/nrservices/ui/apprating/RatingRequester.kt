package com.pelvirex.nrservices.ui.apprating

/**
 * Abstraction for requesting a rating.
 */
interface RatingRequester {
    /**
     * AppRatingManager calls this only after saving the prompt time and version.
     */
    fun requestRating()
}
