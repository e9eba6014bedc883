/*
 * UI states for shareable text: loading, or loaded with the text.
 */
package com.pelvirex.nrservices.viewmodels

sealed interface ShareableTextState {
    data object Loading : ShareableTextState
    data class Loaded(val text: String) : ShareableTextState
}
