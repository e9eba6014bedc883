/*
 * Builds the Android SQLite driver for the SQLDelight database NRServicesDb, stored in a file of
 * the same name, using the generated schema to create or migrate it and switching on foreign key
 * checks whenever a connection opens.
 */
package com.pelvirex.nrservices.di

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import com.pelvirex.nrservices.database.NRServicesDb

class DatabaseDriverFactory(private val context: Context) {

    fun createDriver(): SqlDriver {
        return AndroidSqliteDriver(
            schema = NRServicesDb.Companion.schema,
            context = context,
            name = "NRServicesDb",
            callback = object : AndroidSqliteDriver.Callback(
                schema = NRServicesDb.Companion.schema
            ) {
                // Enforce foreign key constraints on every opened connection.
                override fun onOpen(db: SupportSQLiteDatabase) {
                    db.execSQL("PRAGMA foreign_keys=ON")
                }
            }
        )
    }
}
