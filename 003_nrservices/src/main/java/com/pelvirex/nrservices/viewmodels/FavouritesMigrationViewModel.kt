/*
 * Runs a favourites migration in the view model's coroutine scope and publishes the outcome as a
 * state flow. `initialise` first stores favourites in settings, then migrates settings to the
 * database. A result of exactly true sets Migrated; any other result sets NoAction. A thrown
 * exception is only logged, so the state keeps its previous value, starting from NoAction.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.cache.FavouritesMigrationHandler
import com.pelvirex.nrservices.sdk.ServicesSdkDiComponent
import com.rickclephas.kmp.nativecoroutines.NativeCoroutines
import com.rickclephas.kmp.observableviewmodel.coroutineScope
import io.github.aakira.napier.Napier
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.koin.core.component.get

class FavouritesMigrationViewModel : BaseKMMViewModel("FavouritesMigrationViewModel"),
    ServicesSdkDiComponent {

    private val _migrationState = MutableStateFlow<FavouritesMigrationState>(FavouritesMigrationState.NoAction)
    /**
     * The upstream is collected only while subscribers exist, and NoAction is the value before the
     * first emission.
     */
    @NativeCoroutines
    val migrationState: StateFlow<FavouritesMigrationState> = _migrationState
        .stateIn(viewModelScope.coroutineScope, SharingStarted.WhileSubscribed(), FavouritesMigrationState.NoAction)

    // Resolved on first use: from the component's own scope if it has one, otherwise from Koin's root scope.
    private val favouritesMigrationHandler: FavouritesMigrationHandler by lazy { get() }

    /**
     * Catches failures from either migration step, so a failure leaves `_migrationState`
     * unchanged.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable: Throwable ->
        Napier.e(tag = TAG) { "exception handler $throwable" }
    }

    fun initialise() {
        Napier.d(tag = TAG) { "initialise enter" }
        viewModelScope.coroutineScope.launch(exceptionHandler) {
            // This step runs first; if it throws, the database migration is skipped.
            favouritesMigrationHandler.storeFavouritesInSettings()

            val migrationResult = favouritesMigrationHandler.migrateSettingsToDb()

            // Comparing with true also sends a null result to NoAction.
            if(migrationResult == true) {
                Napier.d(tag = TAG) { "FavouritesMigrationState.Migrated" }
                _migrationState.value = FavouritesMigrationState.Migrated
            } else {
                Napier.d(tag = TAG) { "FavouritesMigrationState.NoAction" }
                _migrationState.value = FavouritesMigrationState.NoAction
            }
        }
    }

    companion object {
        const val TAG = "FavouritesMigrationViewModel"
    }
}
