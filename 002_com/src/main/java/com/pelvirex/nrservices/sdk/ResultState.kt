/*
 * Carries an operation's outcome: Success holds non-null data, and Failure holds an optional
 * error.
 */
package com.pelvirex.nrservices.sdk

public sealed class ResultState<out T> {
    public data class Success<out T : Any>(public val data: T) : ResultState<T>()
    public data class Failure(public val error: Throwable?) : ResultState<Nothing>()
}
