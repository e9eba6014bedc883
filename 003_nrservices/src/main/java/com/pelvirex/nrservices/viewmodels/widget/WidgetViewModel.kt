/*
 * Drives a widget's state from NrServicesSDK favourites and their services, publishing Loading,
 * NoFavourites, ServicesLoaded or Error through a state flow. Each public entry point launches a
 * coroutine in the view model scope. That coroutine first emits Loading, fetches favourites, trims
 * them to the requested count and then loads their services. getServices and
 * getServicesByFavouriteId share servicesJob and the private getFavouriteServices, so only the
 * latest of those two requests keeps writing state. The deprecated getServicesCompat leaves
 * servicesJob alone and can run alongside them.
 */
package com.pelvirex.nrservices.viewmodels.widget

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.UsableServiceItem
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.common.toServiceRequestor
import com.pelvirex.nrservices.shared.Platform
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

class WidgetViewModel : BaseKMMViewModel(WidgetViewModel.TAG), ServicesSdkDiComponent {

    companion object {
        const val TAG: String = "WidgetViewModel"
    }

    /**
     * Every emission in the class goes through this flow, and it starts at Loading.
     */
    private val _widgetState = MutableStateFlow<WidgetState>(WidgetState.Loading)
    /**
     * Re-shared with WhileSubscribed and Loading as the initial value, so a collector sees Loading
     * until the sharing coroutine mirrors the current value of _widgetState.
     */
    @NativeCoroutines
    val widgetState: StateFlow<WidgetState> = _widgetState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        WidgetState.Loading
    )

    /**
     * Catches what escapes a launched coroutine, such as an SDK exception or a failed cast of
     * result data. It only logs, so the widget keeps whatever state was last emitted, often
     * Loading.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Napier.e(throwable = throwable, tag = TAG) { "exceptionHandler ${throwable.message}" }
    }

    /**
     * These dependencies are resolved from Koin on first use rather than when the view model is
     * built.
     */
    private val settings by lazy { get<ServicesSettings>() }
    private val servicesSDK by lazy { get<NrServicesSDK>() }
    private val platform: Platform by lazy { get() }

    // The running getServices or getServicesByFavouriteId work; a new call cancels it, so an
    // earlier request cannot overwrite the newer state.
    private var servicesJob: Job? = null

    @Deprecated("use getServices instead")
    fun getServicesCompat(numPresentableFavourites: Int, maxNumPresentableFavourites: Int = 2) {
        Napier.d(tag = TAG) { "getServicesCompat enter" }
        // require throws IllegalArgumentException in the caller before any coroutine starts; with
        // the default maximum of 2, only 1 or 2 is accepted.
        require(numPresentableFavourites in 1..maxNumPresentableFavourites)

        // This launch is not stored in servicesJob, so newer calls never cancel it and it can
        // overwrite their state.
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            Napier.d(tag = TAG) { "emit WidgetState.Loading" }
            _widgetState.emit(WidgetState.Loading)

            val favourites = servicesSDK.getAllFavourites()
            if (favourites.isEmpty()) {
                _widgetState.emit(WidgetState.NoFavourites)
                return@launch
            }

            // One favourite takes the head only; otherwise up to the requested count. With 5
            // favourites and 2 requested that is the first 2, with 1 favourite it is just that
            // one. The list is non-empty here, so subList(0, 1) cannot throw.
            val requestedFavourites = if (numPresentableFavourites == 1)
                favourites.subList(0, 1)
            else
                favourites.subList(0, min(favourites.size, numPresentableFavourites))
            Napier.d(tag = TAG) { "requestedFavourites ${requestedFavourites.map { it.favouriteId }}" }
            // Only the first requested favourite is sent, so the loaded list holds a single
            // service even when two favourites were requested.
            when (val servicesResult = servicesSDK.getServicesCompat(requestedFavourites.first().toServiceRequestor())) {
                is ResultState.Success<*> -> {
                    Napier.d(tag = TAG) { "emit ServicesLoaded" }
                    platform.gcCollectAndPrint()
                    // The Success data is cast to UsableServiceItem; any other type throws
                    // ClassCastException, which ends in exceptionHandler.
                    _widgetState.emit(
                        WidgetState.ServicesLoaded((listOf((servicesResult.data as UsableServiceItem).toPresentableService(ItemHistory.CURRENT))))
                    )
                }
                is ResultState.Failure ->{
                    Napier.e(tag = TAG) { "ResultState.Failure message ${servicesResult.error?.message}" }
                    // Error carries the favourites that were requested, unlike the empty list used
                    // when a favourite lookup fails.
                    _widgetState.emit(WidgetState.Error(requestedFavourites, servicesResult.error?.message))
                }
            }
        }
    }

    fun getServicesByFavouriteId(favouriteId: Long) {
        Napier.d(tag = TAG) { "getServicesByFavouriteId enter" }

        servicesJob?.cancel()
        servicesJob = viewModelScope.coroutineScope.launch(exceptionHandler) {
            Napier.d(tag = TAG) { "emit WidgetState.Loading" }
            _widgetState.emit(WidgetState.Loading)

            // Each Success runs a full nested collection of services before the next emission is
            // handled. A Failure gives an Error with no favourites, as none was found.
            servicesSDK.getFavouriteById(favouriteId).collect { favouriteById ->

                when (favouriteById) {
                    is ResultState.Success -> {
                        Napier.d(tag = TAG) { "got favourite Id: ${favouriteById.data}" }
                        // A one-element list, so the resulting ServicesLoaded holds only this
                        // favourite's services.
                        getFavouriteServices(listOf(favouriteById.data))
                    }
                    is ResultState.Failure ->{
                        Napier.e(tag = TAG) { "ResultState.Failure message ${favouriteById.error?.message}" }
                        _widgetState.emit(WidgetState.Error(emptyList(), favouriteById.error?.message))
                    }
                }

            }

        }
    }

    fun getServices(numPresentableFavourites: Int, maxNumPresentableFavourites: Int = 2) {
        platform.gcCollectAndPrint { "getServices enter" }
        // The same range check as getServicesCompat, so an out-of-range count throws before the
        // previous job is cancelled.
        require(numPresentableFavourites in 1..maxNumPresentableFavourites)

        servicesJob?.cancel()
        servicesJob = viewModelScope.coroutineScope.launch(exceptionHandler) {
            Napier.d(tag = TAG) { "emit WidgetState.Loading" }
            _widgetState.emit(WidgetState.Loading)

            val favourites = servicesSDK.getAllFavourites()
            if (favourites.isNotEmpty()) {

                val requestedFavourites = if (numPresentableFavourites == 1)
                    favourites.subList(0, 1)
                else
                    favourites.subList(0, min(favourites.size, numPresentableFavourites))

                // Unlike getServicesCompat, every trimmed favourite is passed on: with 3
                // favourites and 2 requested, services for the first 2 are loaded.
                getFavouriteServices(requestedFavourites)
            } else {
                _widgetState.emit(WidgetState.NoFavourites)
            }
        }
    }

    /**
     * Collects the SDK flow of services for the given favourites and maps each emission to a
     * state: Success becomes ServicesLoaded and Failure becomes Error with the same favourites. It
     * returns only when that flow completes. Because it runs inside the caller's coroutine,
     * cancelling servicesJob also stops this collection.
     */
    private suspend fun getFavouriteServices(requestedFavourites: List<UserServiceFavourite>) {
        Napier.d(tag = TAG) { "requestedFavourites ${requestedFavourites.map { it.favouriteId }}" }
        servicesSDK.getFavouriteServices(requestedFavourites).collect { servicesResult ->
            when (servicesResult) {
                is ResultState.Success<*> -> {
                    platform.gcCollectAndPrint { "services loaded" }
                    // The map keys are dropped, and the list follows the map's entry order with
                    // one presentable service per entry, each marked CURRENT. If the data is not a
                    // Map, the cast throws and the error reaches exceptionHandler.
                    _widgetState.emit(
                        WidgetState.ServicesLoaded(
                            (servicesResult.data as Map<UserServiceFavourite, UsableServiceItem>)
                                .entries
                                .map { (_, service) -> service.toPresentableService(ItemHistory.CURRENT) })
                    )
                }

                is ResultState.Failure ->{
                    Napier.e(tag = TAG) { "ResultState.Failure message ${servicesResult.error?.message}" }
                    // Each Failure replaces any services shown earlier, because the flow may keep
                    // emitting after a Success.
                    _widgetState.emit(WidgetState.Error(requestedFavourites, servicesResult.error?.message))
                }
            }
        }
    }
}
