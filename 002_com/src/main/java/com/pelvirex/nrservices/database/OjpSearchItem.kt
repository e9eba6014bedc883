/*
 * Holds one search as an immutable value: origin and destination, optional via and avoid stations
 * as nullable pairs, and numeric option fields.
 */
package com.pelvirex.nrservices.database

data class OjpSearchItem(
    val id: Long,
    val originCrs: String,
    val originName: String,
    val destinationCrs: String,
    val destinationName: String,
    val viaCrs: String?,
    val viaName: String?,
    val avoidCrs: String?,
    val avoidName: String?,
    val requestTime: Long,
    val timeOption: Long,
    val timeType: Long,
    val enquiryType: Long,
    val directTrains: Long
)
