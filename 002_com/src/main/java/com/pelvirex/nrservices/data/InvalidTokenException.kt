/*
 * An exception whose message is always "Invalid Token", with no cause.
 */
package com.pelvirex.nrservices.data

class InvalidTokenException : Exception("Invalid Token")
