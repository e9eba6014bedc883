/*
 * Builds a log message from a throwable's message, prefixed with " error".
 */
package com.pelvirex.nrservices.viewmodels.live

class ExceptionHandlerErrorMessage(private val throwable: Throwable) : () -> String {
    override fun invoke() = " error ${throwable.message}"
}
