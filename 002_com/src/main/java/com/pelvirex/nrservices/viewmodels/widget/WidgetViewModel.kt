/*
 * Loads a user's favourite services through the SDK and publishes the result to a widget as a
 * single WidgetState stream. Each public load call emits Loading, finds the favourites to show,
 * fetches their services and ends in ServicesLoaded, NoFavourites or Error. All paths write the
 * shared _widgetState, which widgetState exposes to observers. getServices and
 * getServicesByFavouriteId share servicesJob, so a later call of either cancels the earlier one.
 * The SDK, settings and platform objects are taken from the Koin container on first use.
 */
package com.pelvirex.nrservices.viewmodels.widget

import com.pelvirex.nrservices.cache.ServicesSettings
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.ResultState
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.pelvirex.nrservices.sdk.common.UserServiceFavourite
import com.pelvirex.nrservices.sdk.common.toServiceRequestor
import com.pelvirex.nrservices.shared.Platform
import com.pelvirex.nrservices.viewmodels.BaseKMMViewModel
import com.pelvirex.nrservices.viewmodels.presentation.ItemHistory
import com.pelvirex.nrservices.viewmodels.presentation.toPresentableService
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

/**
 * The base class gets TAG, and Koin lookups through get() work because the class implements
 * ServicesSdkDiComponent.
 */
class WidgetViewModel : BaseKMMViewModel(TAG), ServicesSdkDiComponent {

    /**
     * The only writable state, and every load path emits into it. It starts at Loading, so
     * observers never see an empty value.
     */
    private val _widgetState: MutableStateFlow<WidgetState> = MutableStateFlow(WidgetState.Loading)

    /**
     * Wraps the private flow as a read-only StateFlow. WhileSubscribed keeps sharing only while
     * someone collects. Observers get the latest value and not each intermediate one.
     */
    @NativeCoroutines
    public val widgetState: StateFlow<WidgetState> = _widgetState.stateIn(
        viewModelScope.coroutineScope,
        SharingStarted.WhileSubscribed(),
        initialValue = WidgetState.Loading
    )

    /**
     * Each dependency is resolved lazily, so Koin is queried on first access rather than when the
     * view model is built.
     */
    private val settings: ServicesSettings by lazy {
        get<ServicesSettings>()
    }

    private val servicesSDK: NrServicesSDK by lazy {
        get<NrServicesSDK>()
    }

    private val platform: Platform by lazy {
        get<Platform>()
    }

    // The running getServices or getServicesByFavouriteId work; a new call cancels it, so an
    // earlier request cannot overwrite the newer state.
    private var servicesJob: Job? = null

    // Logs any uncaught exception from the launched coroutines
    private val exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ) {
        // Only the message is logged. The failed coroutine ends and the widget keeps whatever
        // state it last emitted, which may still be Loading.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Napier.e(tag = TAG) { " error " + exception.message }
        }
    }

    companion object {
        /**
         * Used as the log tag for every Napier call here and passed to the base class.
         */
        const val TAG = "WidgetViewModel"
    }

    @Deprecated("use getServices instead")
    fun getServicesCompat(
        numPresentableFavourites: Int,
        maxNumPresentableFavourites: Int = 2
    ) {
        Napier.d(tag = TAG) { "getServicesCompat enter" }
        // Throws before any coroutine starts. With the default maximum of 2, values 0 or 3 fail,
        // while 1 and 2 pass.
        require(numPresentableFavourites in 1..maxNumPresentableFavourites)
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            Napier.d(tag = TAG) { "emit WidgetState.Loading" }
            _widgetState.emit(value = WidgetState.Loading)

            val favourites = servicesSDK.getAllFavourites()

            // no favourites, return state
            if (favourites.isEmpty()) {
                _widgetState.emit(WidgetState.NoFavourites)
                return@launch
            }

            // get subset for the requested number of favourites
            val requestedFavourites = when (numPresentableFavourites) {
                // Safe because the empty case returned above, so there is at least one favourite.
                1 -> favourites.subList(0, 1)
                else -> favourites.subList(0, min(favourites.size, numPresentableFavourites))
            }

            Napier.d(tag = TAG) { "requestedFavourites ${requestedFavourites.map { it.favouriteId }}" }

            // Only the first requested favourite is fetched, so ServicesLoaded here always holds a
            // single item.
            val firstFav = servicesSDK.getServicesCompat(requestedFavourites.first().toServiceRequestor())
            when (firstFav) {
                is ResultState.Success -> {
                    Napier.d(tag = TAG) { "emit ServicesLoaded" }
                    platform.gcCollectAndPrint()
                    _widgetState.emit(
                        WidgetState.ServicesLoaded(
                            listOf(firstFav.data.toPresentableService(ItemHistory.CURRENT))
                        )
                    )
                }
                is ResultState.Failure -> {
                    Napier.e(tag = TAG) { "ResultState.Failure message " + firstFav.error?.message }
                    // The error carries every requested favourite, even though only the first was
                    // fetched.
                    _widgetState.emit(
                        WidgetState.Error(
                            requestedFavourites,
                            firstFav.error?.message
                        )
                    )
                }
            }
        }
    }

    fun getServices(
        numPresentableFavourites: Int,
        maxNumPresentableFavourites: Int = 2
    ) {
        // This is the first use of platform in this path, so it triggers the lazy Koin lookup.
        platform.gcCollectAndPrint { "getServices enter" }
        require(numPresentableFavourites in 1..maxNumPresentableFavourites)
        // Cancellation is cooperative, so the old coroutine stops at its next suspension point,
        // such as an emit or a collect.
        servicesJob?.cancel()
        servicesJob = viewModelScope.coroutineScope.launch(exceptionHandler) {
            Napier.d(tag = TAG) { "emit WidgetState.Loading" }
            _widgetState.emit(value = WidgetState.Loading)

            val favourites = servicesSDK.getAllFavourites()

            // no favourites, return state
            if (favourites.isEmpty()) {
                _widgetState.emit(WidgetState.NoFavourites)
                return@launch
            }

            // get subset for the requested number of favourites
            val requestedFavourites = when (numPresentableFavourites) {
                // Any count from 2 upward takes up to numPresentableFavourites items. For example,
                // 5 favourites with 2 requested gives the first 2, and 1 favourite gives 1.
                1 -> favourites.subList(0, 1)
                else -> favourites.subList(0, min(favourites.size, numPresentableFavourites))
            }

            // Runs inside the same coroutine, so cancelling servicesJob also stops this
            // collection.
            getFavouriteServices(requestedFavourites)
        }
    }

    /**
     * No range check here, and the id goes to the SDK unchanged.
     */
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
                        // Suspends until the inner services flow completes, and only then is the
                        // next favourite emission handled.
                        getFavouriteServices(listOf(favouriteById.data))
                    }
                    is ResultState.Failure ->{
                        Napier.e(tag = TAG) { "ResultState.Failure message ${favouriteById.error?.message}" }
                        // The list is empty because no favourite could be resolved for the id.
                        _widgetState.emit(WidgetState.Error(emptyList(), favouriteById.error?.message))
                    }
                }

            }

        }
    }

    /**
     * Collects until the SDK flow completes, and each emission replaces the widget state. A flow
     * that emits several times therefore updates the widget several times.
     */
    private suspend fun getFavouriteServices(requestedFavourites: List<UserServiceFavourite>) {
        Napier.d(tag = TAG) { "requestedFavourites ${requestedFavourites.map { it.favouriteId }}" }

        servicesSDK.getFavouriteServices(requestedFavourites).collect {
            when (val servicesResult = it) {
                is ResultState.Success -> {
                    // Only the map's values become presentable items, in the map's iteration
                    // order, and the keys are dropped.
                    platform.gcCollectAndPrint { "services loaded" }
                    _widgetState.emit(
                        WidgetState.ServicesLoaded(
                            servicesResult.data.map { entry ->
                                entry.value.toPresentableService(ItemHistory.CURRENT)
                            }
                        )
                    )
                }
                is ResultState.Failure -> {
                    Napier.e(tag = TAG) { "ResultState.Failure message " + servicesResult.error?.message }
                    // Error keeps the full requested list, so the widget knows which favourites
                    // the failed fetch covered.
                    _widgetState.emit(
                        WidgetState.Error(
                            requestedFavourites,
                            servicesResult.error?.message
                        )
                    )
                }
            }
        }
    }
}
