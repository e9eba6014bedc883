/*
 * Checks that FavouritesMigrationViewModel brings the SDK's database and the favourites in
 * servicesSettings into line, in both directions. Each test saves two favourites through the SDK,
 * empties one side and runs initialise. It then compares the other side with the database listing
 * by station codes and service type.
 */
package com.pelvirex.nrservices.viewmodels

import com.pelvirex.nrservices.TEST_TOKEN
import com.pelvirex.nrservices.common.FavouriteType
import com.pelvirex.nrservices.common.UserServiceType
import com.pelvirex.nrservices.sdk.NrServicesSDK
import com.pelvirex.nrservices.sdk.common.toServiceFavourite
import com.pelvirex.nrservices.sdk.servicesSettings
import com.pelvirex.nrservices.startSdk
import com.pelvirex.nrservices.stopSdk
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import raildata.RailDataServer

@RunWith(RobolectricTestRunner::class)
class FavouritesMigrationViewModelRobolectricTest {

    private val server = RailDataServer(TEST_TOKEN).start()
    private lateinit var sdk: NrServicesSDK

    @Before fun start() { sdk = startSdk(server) }
    @After fun stop() { stopSdk(); server.close() }

    /**
     * Reduces each stored favourite to origin code, destination code (null for a board) and
     * service type name. This lets database and settings entries be compared in one shape.
     */
    private fun routes() = runBlocking { sdk.getAllFavourites() }
        .map { listOf(it.primaryLocation.crsCode, it.secondaryLocation?.crsCode, it.userServiceType.name) }

    /**
     * Saves one route favourite and one board favourite with no destination, so a null secondary
     * station is covered.
     */
    private fun saveTwo() = runBlocking {
        sdk.saveFavourite(KGX, CBG, FavouriteType.USER, UserServiceType.DEPARTURES_TO_STATION).first()
        sdk.saveFavourite(SVG, null, FavouriteType.USER, UserServiceType.ALL_DEPARTURES).first()
    }

    @Test
    fun favouritesKeptOnlyInTheDatabaseAreCopiedToSettings() {
        saveTwo()
        // Empties the settings copy, so only the database holds the favourites.
        servicesSettings.updateFavourites(emptyList())
        val viewModel = FavouritesMigrationViewModel()
        viewModel.initialise()
        val deadline = System.currentTimeMillis() + 20_000
        // The view model exposes no state for this case. The test therefore polls every 20 ms
        // until settings hold favourites or 20 seconds pass; on timeout the assertion below fails.
        while (servicesSettings.favourites?.favourites.isNullOrEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(routes(), servicesSettings.favourites?.favourites?.map { it.toServiceFavourite() }
            ?.map { listOf(it.primaryCrs, it.secondaryCrs, it.userServiceType) })
        viewModel.end()
    }

    @Test
    fun favouritesKeptOnlyInSettingsAreMigratedToAnEmptyDatabase() {
        saveTwo()
        val saved = routes()
        // Reads the settings copy left by the saves; the !! fails the test if saving left none.
        val kept = servicesSettings.favourites!!.favourites
        runBlocking { sdk.getAllFavourites().forEach { sdk.removeFavourite(it.favouriteId).first() } }
        // Rewrites settings from the kept copy after the removals. Settings then hold both
        // favourites while the database is empty, as the next line checks.
        servicesSettings.updateFavourites(kept.map { it.toServiceFavourite() })
        assertEquals(emptyList<Any>(), routes())

        val viewModel = FavouritesMigrationViewModel()
        viewModel.initialise()
        viewModel.migrationState.await { it == FavouritesMigrationState.Migrated }
        // Compared as sets: the migration's order is not asserted.
        assertEquals(saved.toSet(), routes().toSet())
        viewModel.end()
    }
}
