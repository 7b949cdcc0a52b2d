/*
 * Holds the predictions list, which stays null when the JSON leaves it out.
 */
package com.dalvaza.installer.model.data

import com.google.gson.annotations.SerializedName

data class PlacesResposne(
    @SerializedName("predictions") val places: List<Place>?
)
