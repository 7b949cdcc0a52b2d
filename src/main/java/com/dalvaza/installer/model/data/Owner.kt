/*
 * Holds an owner's contact details, read from JSON and passed between components as a Parcelable.
 */
package com.dalvaza.installer.model.data

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Owner(
        @SerializedName("email")
        var email: String? = "",
        @SerializedName("first_name")
        var firstName: String? = "",
        @SerializedName("last_name")
        var lastName: String? = "",
        @SerializedName("phone")
        var phone: String? = ""
) : Parcelable {

        /**
         * Two owners are equal when all four fields match, null included; hashCode is still the
         * data-class one over the same four fields, so the two stay consistent.
         */
        override fun equals(other: Any?): Boolean {
                return other is Owner && other.email == email && other.firstName == firstName
                        && other.lastName == lastName && other.phone == phone
        }
}
