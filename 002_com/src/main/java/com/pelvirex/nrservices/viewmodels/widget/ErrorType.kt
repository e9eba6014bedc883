/*
 * Defines a closed set of two error kinds, GENERIC and REQUESTOR_ERROR.
 */
package com.pelvirex.nrservices.viewmodels.widget

enum class ErrorType { GENERIC, REQUESTOR_ERROR }
