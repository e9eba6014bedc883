package com.pelvirex.nrservices.common

public enum class ServiceStatus {

    /**
     * Service is running on time.
     */
    ON_TIME,

    /**
     * Service is delayed.
     */
    DELAYED,

    /**
     * Service has been cancelled.
     */
    CANCELLED
}
