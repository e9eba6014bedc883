/*
 * Declares queries over stored request rows, all on a Transacter, so calls can be grouped in
 * transactions. selectById and selectAll each come in a mapper form returning any type and a plain
 * form returning OjpRequestItem.
 */
package com.pelvirex.nrservices.database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface OjpRequestItemQueries : Transacter {
  fun <T : Any> selectById(id: Long, mapper: (id: Long, origin: String, destination: String, requestTime: Long?) -> T): Query<T>

  fun selectById(id: Long): Query<OjpRequestItem>

  fun <T : Any> selectAll(mapper: (id: Long, origin: String, destination: String, requestTime: Long?) -> T): Query<T>

  fun selectAll(): Query<OjpRequestItem>

  fun insert(
    id: Long?,
    origin: String,
    destination: String,
    requestTime: Long?
  )

  fun deleteById(id: Long)
}
