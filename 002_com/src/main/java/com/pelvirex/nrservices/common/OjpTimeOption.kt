/*
 * Time choices: arrive by, depart after, first or last service.
 */
package com.pelvirex.nrservices.common

public enum class OjpTimeOption {
    ARRIVE_BY,
    DEPART_AFTER,
    FIRST_SERVICE,
    LAST_SERVICE
}
