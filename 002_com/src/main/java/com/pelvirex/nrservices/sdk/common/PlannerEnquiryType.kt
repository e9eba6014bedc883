/*
 * Enquiry kinds for journey planning; saved rows decode them by position, so order matters.
 */
package com.pelvirex.nrservices.sdk.common

enum class PlannerEnquiryType { STANDARD, CHECK_ALTERNATIVES }
