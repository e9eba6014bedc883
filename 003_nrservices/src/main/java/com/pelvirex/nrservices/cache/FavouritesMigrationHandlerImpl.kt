/*
 * Copies favourites one way or the other between FavouritesRepository and ServicesSettings, and
 * each direction acts only when its target holds nothing. storeFavouritesInSettings copies
 * repository favourites into settings. migrateSettingsToDb hands the settings list to the
 * repository. Neither method in this class returns null, despite the nullable return type.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.domain.FavouritesRepository
import com.pelvirex.nrservices.sdk.common.toServiceFavourite
import io.github.aakira.napier.Napier

class FavouritesMigrationHandlerImpl(
    private val settings: ServicesSettings,
    private val favouritesRepository: FavouritesRepository
) : FavouritesMigrationHandler {

    companion object {
        const val TAG = "FavouritesMigrationHandler"
    }

    override suspend fun storeFavouritesInSettings() : Boolean? {
        Napier.d(tag = TAG) { "storeFavouritesInSettings enter" }
        val allFavourites = favouritesRepository.getAllFavourites()
        if (allFavourites.isEmpty()) {
            Napier.d(tag = TAG) { "migrateSettingsToDb isEmpty" }
            return false
        } else {
            // A null favourites object or a null list counts as empty here. Settings are written
            // only when they hold nothing, so this method never overwrites favourites already
            // cached there.
            val settingsFavourites = settings.favourites?.favourites ?: emptyList()
            return if (settingsFavourites.isEmpty()) {
                val favourites = allFavourites.map { it.toServiceFavourite() }
                Napier.d(tag = TAG) { "storeFavouritesInSettings $favourites" }
                settings.updateFavourites(favourites)
                true
            } else {
                Napier.d(tag = TAG) { "cached settings favourites are: $settingsFavourites" }
                Napier.d(tag = TAG) { "storeFavouritesInSettings exit" }
                false
            }
        }
    }

    /**
     * This is the reverse of storeFavouritesInSettings: it returns false as soon as the repository
     * has any favourite.
     */
    override suspend fun migrateSettingsToDb(): Boolean? {
        Napier.d(tag = TAG) { "migrateSettingsToDb enter" }
        val allFavourites = favouritesRepository.getAllFavourites()
        if (allFavourites.isNotEmpty()) {
            Napier.d(tag = TAG) { "migrateSettingsToDb isNotEmpty" }
            return false
        } else {
            val settingsFavourites = settings.favourites?.favourites
            // Unlike the store direction, a null list is not caught here. It falls through to the
            // let below and still yields false.
            if (settingsFavourites?.isEmpty() == true) {
                return false
            }
            Napier.d(tag = TAG) { "migrateSettingsToDb" }
            // The result is whatever the repository's migrateSettingsToDb returns, or false when
            // settings hold no list.
            return settingsFavourites?.let {
                favouritesRepository.migrateSettingsToDb(it)
            } ?: false
        }
    }
}
