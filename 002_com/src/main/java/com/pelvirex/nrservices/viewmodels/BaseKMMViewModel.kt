/*
 * Logs a debug line under the subclass's tag when a view model is cleared.
 */
package com.pelvirex.nrservices.viewmodels

import com.rickclephas.kmp.observableviewmodel.ViewModel
import io.github.aakira.napier.Napier

/**
 * Base of the SDK's view models: kmp-observableviewmodel's [ViewModel] gives them the
 * `viewModelScope.coroutineScope` they launch in, cancelled when the view model is cleared.
 */
abstract class BaseKMMViewModel(private val tag: String) : ViewModel() {

    override fun onCleared() {
        Napier.d(tag = tag) { "onCleared" }
        // Keeps the base class's own clearing running after the log line.
        super.onCleared()
    }
}
