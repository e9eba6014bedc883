/*
 * Extensions on the NRServicesDb class object expose its schema and build its implementation from
 * a given driver.
 */
package com.pelvirex.nrservices.database.sdknrservices

import com.pelvirex.nrservices.database.NRServicesDb
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

public val KClass<NRServicesDb>.schema: SqlDriver.Schema
  get() = NRServicesDbImpl.Schema

internal fun KClass<NRServicesDb>.newInstance(driver: SqlDriver): NRServicesDb =
    NRServicesDbImpl(driver)
