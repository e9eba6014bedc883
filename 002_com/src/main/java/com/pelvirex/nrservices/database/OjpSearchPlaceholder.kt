/*
 * Holds one journey search as immutable values: stations by code and name, plus numeric options.
 */
package com.pelvirex.nrservices.database

/**
 * Only id is required, and every other field may be null.
 */
data class OjpSearchPlaceholder(
    val id: Long,
    val originCrs: String?,
    val originName: String?,
    val destinationCrs: String?,
    val destinationName: String?,
    val viaCrs: String?,
    val viaName: String?,
    val avoidCrs: String?,
    val avoidName: String?,
    val requestTime: Long?,
    val timeOption: Long?,
    val timeType: Long?,
    val enquiryType: Long?,
    val directTrains: Long?,
)
