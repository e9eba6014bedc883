package com.pelvirex.nrservices.cache

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransactionWithoutReturn
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Runs a SqlDelight [Transacter.transaction] on the given coroutine context.
 *
 * The usage of this function is the same as [Transacter.transaction].
 */
suspend fun Transacter.transactionWithContext(
    ctx: CoroutineContext,
    noEnclosing: Boolean = false,
    body: TransactionWithoutReturn.() -> Unit
): Unit =
    withContext(ctx) { transaction(noEnclosing, body) }
