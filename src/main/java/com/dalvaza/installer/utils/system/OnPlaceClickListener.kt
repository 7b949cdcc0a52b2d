package com.dalvaza.installer.utils.system

/**
 * This callback will let the activity know about the selected place
 * from search view
 */
interface OnPlaceClickListener {

    /**
     * Method called when clicked a place from search view
     *
     * @param streetAddress street address
     * @param city city name
     * @param zipCode zip code if available
     * @param stateCode state code if available
     * @param countryCode country code if available
     * @param attribution attribution of the place
     */
    fun onPlaceClicked(
        streetAddress: String,
        city: String,
        zipCode: String?,
        stateCode: String?,
        countryCode: String,
        attribution: String
    )
}
