/*
 * Wires the database together. One SqlDriver is shared by four query objects, and each receives
 * this instance so its writes can reach the listener lists of sibling query objects. The nested
 * Schema object creates all four tables on a fresh database at version 1. Readers take columns by
 * position, so the column order in these statements must match them.
 */
package com.pelvirex.nrservices.database.sdknrservices

import com.pelvirex.nrservices.database.NRServicesDb
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class NRServicesDbImpl(
  driver: SqlDriver
) : TransacterImpl(driver), NRServicesDb {
  override val coachItemQueries: CoachItemQueriesImpl = CoachItemQueriesImpl(this, driver)

  /**
   * Property order is harmless here because NRServiceQueriesImpl reads database.nRServiceQueries
   * only inside notification lambdas, which run after construction.
   */
  override val nRServiceQueries: NRServiceQueriesImpl = NRServiceQueriesImpl(this, driver)

  override val serviceFavouriteQueries: ServiceFavouriteQueriesImpl = ServiceFavouriteQueriesImpl(
      this, driver)

  override val serviceItemQueries: ServiceItemQueriesImpl = ServiceItemQueriesImpl(this, driver)

  public object Schema : SqlDriver.Schema {
    override val version: Int
      get() = 1

    override fun create(driver: SqlDriver) {
      // ServiceFavourite ids have no AUTOINCREMENT, so callers may supply them and SQLite may
      // reuse the id of a deleted highest row. All secondary columns default to NULL.
      driver.execute(null, """
          |CREATE TABLE ServiceFavourite (
          |id INTEGER NOT NULL PRIMARY KEY,
          |favouriteType INTEGER DEFAULT NULL,
          |primaryCrs TEXT NOT NULL,
          |primaryName TEXT NOT NULL,
          |primaryLatitude REAL NOT NULL,
          |primaryLongitude REAL NOT NULL,
          |secondaryCrs TEXT DEFAULT NULL,
          |secondaryName TEXT DEFAULT NULL,
          |secondaryLatitude REAL DEFAULT NULL,
          |secondaryLongitude REAL DEFAULT NULL,
          |userServiceType TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // AUTOINCREMENT stops SQLite from reusing ids of deleted rows. favouriteRefId declares no
      // FOREIGN KEY, so the database does not enforce that link.
      driver.execute(null, """
          |CREATE TABLE ServiceItem (
          |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |favouriteRefId INTEGER NOT NULL,
          |status TEXT NOT NULL,
          |serviceType TEXT NOT NULL,
          |transportMode TEXT NOT NULL,
          |serviceTime INTEGER,
          |estimatedTime INTEGER,
          |destination1 TEXT NOT NULL,
          |crs1 TEXT NOT NULL,
          |via1 TEXT,
          |destination2 TEXT,
          |crs2 TEXT,
          |via2 TEXT,
          |platform TEXT,
          |serviceDuration INTEGER,
          |arrivalTime INTEGER,
          |serviceOperator TEXT,
          |carriages INTEGER,
          |averageLoading INTEGER,
          |serviceId TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE CoachItem (
          |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |favouriteRefId INTEGER NOT NULL,
          |serviceIdRef TEXT NOT NULL,
          |coachClass TEXT,
          |toiletStatus TEXT,
          |toiletType TEXT,
          |coachLoading INTEGER,
          |coachId TEXT
          |)
          """.trimMargin(), 0)
      // Column order must stay id, serviceType, origin, destination, messages, because
      // NRServiceQueriesImpl reads SELECT * results by index 0 to 4.
      driver.execute(null, """
          |CREATE TABLE NRService (
          |id INTEGER NOT NULL PRIMARY KEY,
          |serviceType TEXT NOT NULL,
          |origin TEXT NOT NULL,
          |destination TEXT NOT NULL,
          |messages TEXT NOT NULL
          |)
          """.trimMargin(), 0)
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ) {
    }
  }
}
