/*
 * Default label string for a service that is on time.
 */
package com.pelvirex.nrservices.common

const val DEFAULT_ON_TIME = "On Time"
