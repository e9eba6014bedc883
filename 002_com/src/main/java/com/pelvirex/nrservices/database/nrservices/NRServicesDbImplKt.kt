/*
 * Adds entry points on the NRServicesDb class object that build the implementation over a driver
 * and return its shared Schema.
 */
@file:JvmName("NRServicesDbImplKt")

package com.pelvirex.nrservices.database.nrservices

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import com.pelvirex.nrservices.database.NRServicesDb
import kotlin.reflect.KClass

public fun KClass<NRServicesDb>.newInstance(driver: SqlDriver): NRServicesDb = NRServicesDbImpl(driver)

public val KClass<NRServicesDb>.schema: SqlSchema<QueryResult.Value<Unit>>
  get() = NRServicesDbImpl.Schema
