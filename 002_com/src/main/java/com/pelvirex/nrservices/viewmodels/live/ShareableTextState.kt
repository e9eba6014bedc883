/*
 * Models shareable text as either still loading or loaded with its text.
 */
package com.pelvirex.nrservices.viewmodels.live

sealed interface ShareableTextState {
    data object Loading : ShareableTextState
    data class Loaded(val text: String) : ShareableTextState
}
