/*
 * Defines the database object and schema for this SQLite store using SQLDelight. The
 * implementation class is a transacter built over one SqlDriver. It exposes one query object for
 * each of nine tables, and every query object is built over that same driver. The nested Schema
 * object reports version 3. It either builds every table from scratch with create, or upgrades an
 * older file through migrate. migrate splits the version range at each AfterVersion callback and
 * applies steps through migrateInternal slice by slice, so each callback runs against the schema
 * as it stood just after its version.
 */
package com.pelvirex.nrservices.database.nrservices

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.pelvirex.nrservices.database.CoachItemQueries
import com.pelvirex.nrservices.database.NRServiceQueries
import com.pelvirex.nrservices.database.NRServicesDb
import com.pelvirex.nrservices.database.OjpJourneyItemQueries
import com.pelvirex.nrservices.database.OjpJourneyLegQueries
import com.pelvirex.nrservices.database.OjpSearchItemQueries
import com.pelvirex.nrservices.database.OjpSearchPlaceholderQueries
import com.pelvirex.nrservices.database.ServiceFavouriteQueries
import com.pelvirex.nrservices.database.ServiceItemQueries
import com.pelvirex.nrservices.database.StationSearchPlaceholderQueries

/**
 * Transaction handling comes from TransacterImpl over the constructor's driver. Every query field
 * below is created once at construction over that same driver instance.
 */
internal class NRServicesDbImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), NRServicesDb {
  public override val coachItemQueries: CoachItemQueries = CoachItemQueries(driver)

  public override val nRServiceQueries: NRServiceQueries = NRServiceQueries(driver)

  public override val ojpJourneyItemQueries: OjpJourneyItemQueries = OjpJourneyItemQueries(driver)

  public override val ojpJourneyLegQueries: OjpJourneyLegQueries = OjpJourneyLegQueries(driver)

  public override val ojpSearchItemQueries: OjpSearchItemQueries = OjpSearchItemQueries(driver)

  public override val ojpSearchPlaceholderQueries: OjpSearchPlaceholderQueries =
      OjpSearchPlaceholderQueries(driver)

  public override val serviceFavouriteQueries: ServiceFavouriteQueries =
      ServiceFavouriteQueries(driver)

  public override val serviceItemQueries: ServiceItemQueries = ServiceItemQueries(driver)

  public override val stationSearchPlaceholderQueries: StationSearchPlaceholderQueries =
      StationSearchPlaceholderQueries(driver)

  /**
   * Fresh databases go through create, which writes the version-3 layout directly. Existing files
   * at an older version go through migrate instead. Both paths must end with identical tables.
   */
  public object Schema : SqlSchema<QueryResult.Value<Unit>> {
    // This value must equal the highest step migrateInternal can reach. Raising it means adding a
    // matching `oldVersion <= 3 && newVersion > 3` branch and updating create to the new layout.
    public override val version: Long
      get() = 3

    // Uses plain CREATE TABLE with no IF NOT EXISTS, so running this on a file that already has
    // any of these tables fails. A null identifier with 0 parameters runs each statement without a
    // cached prepared statement.
    public override fun create(driver: SqlDriver): QueryResult.Value<Unit> {
      // favouriteRefId and serviceIdRef are ordinary columns with no FOREIGN KEY clause. Nothing
      // in the schema ties them to other tables or deletes these rows along with others.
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
      // INTEGER PRIMARY KEY without AUTOINCREMENT aliases SQLite's rowid. Inserting a null id
      // assigns one, and ids freed by deletes may be reused.
      driver.execute(null, """
          |CREATE TABLE NRService (
          |id INTEGER NOT NULL PRIMARY KEY,
          |serviceType TEXT NOT NULL,
          |origin TEXT NOT NULL,
          |destination TEXT NOT NULL,
          |messages TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // This DDL is repeated verbatim in the 1→2 migration step. Any change here must be mirrored
      // there, or upgraded databases will differ from fresh ones.
      driver.execute(null, """
          |CREATE TABLE OjpJourneyItem (
          |id INTEGER NOT NULL PRIMARY KEY,
          |originCrs TEXT NOT NULL,
          |originName TEXT NOT NULL,
          |destinationCrs TEXT NOT NULL,
          |destinationName TEXT NOT NULL,
          |departureTime INTEGER NOT NULL,
          |arrivalTime INTEGER NOT NULL,
          |totalDuration INTEGER NOT NULL,
          |plannedTime INTEGER NOT NULL,
          |timeOption INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // journeyRefId has no FOREIGN KEY clause, so the schema does not enforce any link for legs.
      // tflInformation DEFAULT NULL behaves the same as the other nullable columns.
      driver.execute(null, """
          |CREATE TABLE OjpJourneyLeg (
          |id INTEGER NOT NULL PRIMARY KEY,
          |journeyRefId INTEGER NOT NULL,
          |originCrs TEXT NOT NULL,
          |originName TEXT NOT NULL,
          |destinationCrs TEXT NOT NULL,
          |destinationName TEXT NOT NULL,
          |originPlatform TEXT,
          |destinationPlatform TEXT,
          |realTimeClassification TEXT,
          |trainOperatorName TEXT,
          |travelMode TEXT NOT NULL,
          |departureTime INTEGER NOT NULL,
          |arrivalTime INTEGER NOT NULL,
          |realTimeDepartureTime INTEGER,
          |realTimeArrivalTime INTEGER,
          |tripDuration INTEGER NOT NULL,
          |tflInformation TEXT DEFAULT NULL
          |)
          """.trimMargin(), 0)
      // Origin, destination and the four option columns are NOT NULL, so inserts must supply them.
      // Via and avoid stations are optional.
      driver.execute(null, """
          |CREATE TABLE OjpSearchItem (
          |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |originCrs TEXT NOT NULL,
          |originName TEXT NOT NULL,
          |destinationCrs TEXT NOT NULL,
          |destinationName TEXT NOT NULL,
          |viaCrs TEXT,
          |viaName TEXT,
          |avoidCrs TEXT,
          |avoidName TEXT,
          |requestTime INTEGER NOT NULL,
          |timeOption INTEGER NOT NULL,
          |timeType INTEGER NOT NULL,
          |enquiryType INTEGER NOT NULL,
          |directTrains INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // Every column except id is nullable, so a row may hold any subset of the fields
      // OjpSearchItem requires.
      driver.execute(null, """
          |CREATE TABLE OjpSearchPlaceholder (
          |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |originCrs TEXT,
          |originName TEXT,
          |destinationCrs TEXT,
          |destinationName TEXT,
          |viaCrs TEXT,
          |viaName TEXT,
          |avoidCrs TEXT,
          |avoidName TEXT,
          |requestTime INTEGER,
          |timeOption INTEGER,
          |timeType INTEGER,
          |enquiryType INTEGER,
          |directTrains INTEGER
          |)
          """.trimMargin(), 0)
      // Primary station fields are all required. The secondary station and favouriteType may stay
      // null.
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
      // Only the first destination and its crs are required. destination2, crs2 and via2 may all
      // be null.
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
          |CREATE TABLE StationSearchPlaceholder (
          |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |originCrs TEXT,
          |originName TEXT,
          |destinationCrs TEXT,
          |destinationName TEXT
          |)
          """.trimMargin(), 0)
      return QueryResult.Unit
    }

    // Runs every step k→k+1 for which oldVersion <= k < newVersion. For example, 1→3 runs both
    // blocks, 2→3 runs only the second, and equal versions run nothing. Steps use plain CREATE
    // TABLE, so repeating a step on a database that already has its tables fails.
    private fun migrateInternal(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
    ): QueryResult.Value<Unit> {
      // Step 1→2 adds the three journey and search tables. DROP uses IF EXISTS, so a file without
      // OjpRequestItem is not an error.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, """
            |CREATE TABLE OjpJourneyItem (
            |id INTEGER NOT NULL PRIMARY KEY,
            |originCrs TEXT NOT NULL,
            |originName TEXT NOT NULL,
            |destinationCrs TEXT NOT NULL,
            |destinationName TEXT NOT NULL,
            |departureTime INTEGER NOT NULL,
            |arrivalTime INTEGER NOT NULL,
            |totalDuration INTEGER NOT NULL,
            |plannedTime INTEGER NOT NULL,
            |timeOption INTEGER NOT NULL
            |)
            """.trimMargin(), 0)

        driver.execute(null, """
            |CREATE TABLE OjpJourneyLeg (
            |id INTEGER NOT NULL PRIMARY KEY,
            |journeyRefId INTEGER NOT NULL,
            |originCrs TEXT NOT NULL,
            |originName TEXT NOT NULL,
            |destinationCrs TEXT NOT NULL,
            |destinationName TEXT NOT NULL,
            |originPlatform TEXT,
            |destinationPlatform TEXT,
            |realTimeClassification TEXT,
            |trainOperatorName TEXT,
            |travelMode TEXT NOT NULL,
            |departureTime INTEGER NOT NULL,
            |arrivalTime INTEGER NOT NULL,
            |realTimeDepartureTime INTEGER,
            |realTimeArrivalTime INTEGER,
            |tripDuration INTEGER NOT NULL,
            |tflInformation TEXT DEFAULT NULL
            |)
            """.trimMargin(), 0)

        driver.execute(null, """
            |CREATE TABLE OjpSearchItem (
            |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |originCrs TEXT NOT NULL,
            |originName TEXT NOT NULL,
            |destinationCrs TEXT NOT NULL,
            |destinationName TEXT NOT NULL,
            |viaCrs TEXT,
            |viaName TEXT,
            |avoidCrs TEXT,
            |avoidName TEXT,
            |requestTime INTEGER NOT NULL,
            |timeOption INTEGER NOT NULL,
            |timeType INTEGER NOT NULL,
            |enquiryType INTEGER NOT NULL,
            |directTrains INTEGER NOT NULL
            |)
            """.trimMargin(), 0)

        // The rows of OjpRequestItem are discarded here, and nothing copies them into the new
        // tables.
        driver.execute(null, "DROP TABLE IF EXISTS OjpRequestItem", 0)
      }
      // Step 2→3 adds only the two placeholder tables and leaves existing data untouched.
      if (oldVersion <= 2 && newVersion > 2) {
        driver.execute(null, """
            |CREATE TABLE OjpSearchPlaceholder (
            |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |originCrs TEXT,
            |originName TEXT,
            |destinationCrs TEXT,
            |destinationName TEXT,
            |viaCrs TEXT,
            |viaName TEXT,
            |avoidCrs TEXT,
            |avoidName TEXT,
            |requestTime INTEGER,
            |timeOption INTEGER,
            |timeType INTEGER,
            |enquiryType INTEGER,
            |directTrains INTEGER
            |)
            """.trimMargin(), 0)

        driver.execute(null, """
            |CREATE TABLE StationSearchPlaceholder (
            |id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |originCrs TEXT,
            |originName TEXT,
            |destinationCrs TEXT,
            |destinationName TEXT
            |)
            """.trimMargin(), 0)
      }
      return QueryResult.Unit
    }

    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Long,
      newVersion: Long,
      vararg callbacks: AfterVersion,
    ): QueryResult.Value<Unit> {
      // Holds the version the database has reached so far. It becomes the starting point for the
      // next slice.
      var lastVersion = oldVersion
      // Keeps callbacks whose afterVersion lies in [oldVersion, newVersion-1] and runs them in
      // ascending order. Example: 1→3 with a callback at 1 runs steps 1→2, then the callback, then
      // leaves 2→3 for the tail call. A callback at 3 is dropped. A second callback at the same
      // version calls migrateInternal(2, 2), which runs nothing, and then runs its block.
      callbacks.filter { it.afterVersion in oldVersion until newVersion }.sortedBy { it.afterVersion
          }.forEach { callback ->
        migrateInternal(driver, lastVersion, callback.afterVersion + 1)
        callback.block(driver)
        lastVersion = callback.afterVersion + 1
      }
      // Applies any steps after the last callback. With no matching callbacks, this single call
      // performs the whole upgrade.
      if (lastVersion < newVersion) {
        migrateInternal(driver, lastVersion, newVersion)
      }
      return QueryResult.Unit
    }
  }
}
