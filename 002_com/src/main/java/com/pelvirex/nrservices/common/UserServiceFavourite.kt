/*
 * Pairs a favourite's type and id with its service descriptor in a Parcelable; toString shows only
 * the descriptor.
 */
package com.pelvirex.nrservices.common

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class UserServiceFavourite(
    val favouriteType: FavouriteType,
    val favouriteId: Long,
    val serviceDescriptor: ServiceDescriptor
) : Parcelable {
    override fun toString(): String {
        return "$serviceDescriptor"
    }
}
