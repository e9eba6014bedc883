/*
 * Kinds of toilet a station may have, with UNKNOWN and NONE.
 */
package com.pelvirex.nrservices.common.toilet

enum class ToiletType {
    UNKNOWN, NONE, STANDARD, ACCESSIBLE
}
