package com.pelvirex.nrservices.common

/**
 * A transport mode that is offered for the service
 */
enum class ServiceTransportMode {
    /**
     * Declaration order fixes each mode's ordinal and its position in entries.
     */
    TRAIN,
    BUS,
    FERRY
}
