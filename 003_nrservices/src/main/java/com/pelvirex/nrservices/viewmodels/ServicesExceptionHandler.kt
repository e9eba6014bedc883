/*
 * Acts as a coroutine exception handler that logs an uncaught exception and reports it to the
 * services UI state as Error with the exception's message.
 */
package com.pelvirex.nrservices.viewmodels

import io.github.aakira.napier.Napier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ServicesExceptionHandler(
    private val viewModel: ServicesViewModel
) : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Napier.e(tag = "ServicesViewModel") {
            "Exception thrown: $exception"
        }

        // It uses tryEmit rather than emit because handleException is not a suspend function.
        viewModel._servicesUiState.tryEmit(ServicesUiState.Error(exception.message))
    }
}
