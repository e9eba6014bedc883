/*
 * Builds a hello message naming the Android SDK level from Platform.
 */
package com.pelvirex.nrservices.shared

class Greeting {
    fun greeting(): String {
        return "Hello, ${Platform().platform}!"
    }
}
