/*
 * Holds one service entry as an immutable value; the first destination, its crs and serviceId are
 * required, while second destination, vias, platform and times may be null.
 */
package com.pelvirex.nrservices.database

/**
 * As a data class, equal fields mean equal instances, and copy() can change single fields.
 */
data class ServiceItem (
    val id: Long,
    val favouriteRefId: Long,
    val status: String,
    val serviceType: String,
    val transportMode: String,
    val serviceTime: Long?,
    val estimatedTime: Long?,
    val destination1: String,
    val crs1: String,
    val via1: String?,
    val destination2: String?,
    val crs2: String?,
    val via2: String?,
    val platform: String?,
    val serviceDuration: Long?,
    val arrivalTime: Long?,
    val serviceOperator: String?,
    val carriages: Long?,
    val averageLoading: Long?,
    val serviceId: String
)
