/*
 * Lists the three states a train service can be in: on time, delayed or cancelled.
 */
package com.pelvirex.nrservices.common

enum class SERVICE_STATUS {
    ON_TIME,
    DELAYED,
    CANCELLED
}
