/*
 * Status values a station's toilets can report, with UNKNOWN among them.
 */
package com.pelvirex.nrservices.common.toilet

enum class ToiletStatus {
    UNKNOWN, IN_SERVICE, NOT_IN_SERVICE
}
