/*
 * Groups nine query objects under one Transacter, so work across them can run in one transaction;
 * callers build it from a SqlDriver through the companion and use Schema to create the database
 * first.
 */
package com.pelvirex.nrservices.database

import app.cash.sqldelight.Transacter
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.pelvirex.nrservices.database.nrservices.newInstance
import com.pelvirex.nrservices.database.nrservices.schema
import kotlin.Unit

public interface NRServicesDb : Transacter {
  public val coachItemQueries: CoachItemQueries

  public val nRServiceQueries: NRServiceQueries

  public val ojpJourneyItemQueries: OjpJourneyItemQueries

  public val ojpJourneyLegQueries: OjpJourneyLegQueries

  public val ojpSearchItemQueries: OjpSearchItemQueries

  public val ojpSearchPlaceholderQueries: OjpSearchPlaceholderQueries

  public val serviceFavouriteQueries: ServiceFavouriteQueries

  public val serviceItemQueries: ServiceItemQueries

  public val stationSearchPlaceholderQueries: StationSearchPlaceholderQueries

  public companion object {
    /**
     * This is a getter, so the schema is looked up on each access rather than stored.
     */
    public val Schema: SqlSchema<QueryResult.Value<Unit>>
      get() = NRServicesDb::class.schema

    /**
     * Lets callers write NRServicesDb(driver) like a constructor call.
     */
    public operator fun invoke(driver: SqlDriver): NRServicesDb =
        NRServicesDb::class.newInstance(driver)
  }
}
