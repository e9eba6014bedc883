/*
 * Writes one debug log line when collection of the placeholder-save result flow starts.
 */
package com.pelvirex.nrservices.viewmodels.live

import com.pelvirex.nrservices.sdk.ResultState

import io.github.aakira.napier.Napier

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun logSaveOjpPlaceholderStart(collector: FlowCollector<ResultState<Boolean>>) {
    Napier.d("onStart")
}
