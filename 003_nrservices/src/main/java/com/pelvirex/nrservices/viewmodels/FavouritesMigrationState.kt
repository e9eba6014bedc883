/*
 * A two-state outcome; as data objects, each compares equal only to itself and prints its plain
 * name.
 */
package com.pelvirex.nrservices.viewmodels

/**
 * Outcome of [FavouritesMigrationViewModel.initialise]: Migrated once the favourites kept in
 * settings were written to the database, NoAction otherwise.
 */
sealed interface FavouritesMigrationState {
    data object NoAction : FavouritesMigrationState
    data object Migrated : FavouritesMigrationState
}
