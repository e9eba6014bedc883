/*
 * Base ViewModel that exposes the lifecycle-bound coroutine scope to subclasses as a plain
 * CoroutineScope property.
 */
package com.pelvirex.nrservices.shared

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope as lifecycleViewModelScope
import kotlinx.coroutines.CoroutineScope

abstract class SdkViewModel : ViewModel() {

    val viewModelScope: CoroutineScope = lifecycleViewModelScope

    override fun onCleared() {
        super.onCleared()
    }
}
