/*
 * Serves as a coroutine exception handler for the services view model. An uncaught exception is
 * logged and becomes an error UI state on the view model's services state flow.
 */
package com.pelvirex.nrservices.viewmodels.live

import io.github.aakira.napier.Napier

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ServicesExceptionHandler(
    private val viewModel: ServicesViewModel
) : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Napier.e(tag = "ServicesViewModel") { "exception: $exception" }
        // tryEmit is used because this callback cannot suspend.
        viewModel._servicesUiState.tryEmit(ServicesUiState.Error(exception.message))
    }
}
