/*
 * Adapts a plain lambda to RatingRequester; requestRating runs it synchronously.
 */
package com.pelvirex.nrservices.ui.apprating

class BlockRatingRequester(
    private val block: () -> Unit
) : RatingRequester {
    override fun requestRating() {
        block.invoke()
    }
}
