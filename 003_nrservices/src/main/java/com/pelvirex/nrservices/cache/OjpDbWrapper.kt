/*
 * Defines insertion, lookup by id and deletion by id for OjpRequestItem records.
 */
package com.pelvirex.nrservices.cache

import com.pelvirex.nrservices.database.OjpRequestItem

interface OjpDbWrapper {
    fun insert(ojpItem: OjpRequestItem): OjpRequestItem
    fun getOjpItemByIdOrNull(id: Long): OjpRequestItem?
    fun removeOjpItem(id: Long) : Boolean
}
