/*
 * Publishes each shareable text string it receives to the view model as a Loaded state.
 */
package com.pelvirex.nrservices.viewmodels.live

import kotlinx.coroutines.flow.FlowCollector

internal class ShareableTextCollector(
    private val viewModel: ServicesViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        viewModel._shareableTextState.emit(ShareableTextState.Loaded(value))
    }
}
