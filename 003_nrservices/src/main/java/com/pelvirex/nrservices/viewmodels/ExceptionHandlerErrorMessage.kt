package com.pelvirex.nrservices.viewmodels

/**
 * Small named producer for error-message log lambdas in coroutine exception handlers.
 */
internal class ExceptionHandlerErrorMessage(
    private val throwable: Throwable,
) : () -> String {
    /**
     * Kotlin string templates render a null message as the text null, giving " error null".
     */
    override fun invoke(): String = " error ${throwable.message}"
}
