/*
 * Declares two suspending operations that copy favourites between storage places.
 */
package com.pelvirex.nrservices.cache

interface FavouritesMigrationHandler {
    suspend fun storeFavouritesInSettings(): Boolean?
    suspend fun migrateSettingsToDb(): Boolean?
}
