/*
 * Turns a country-code choice into an Option by copying sub into subTitle and type into optionType
 * when it is built.
 */
package com.dalvaza.installer.model.data

import androidx.annotation.DrawableRes

data class PhoneCodeCountryOption(
    val option: String,
    val unique: String? = null,
    val name: String? = null,
    val headerTitle: String? = null,
    val makeBold: Boolean = false,
    val sub: String? = null,
    @DrawableRes var leadingIcon: Int = android.R.drawable.ic_delete,
    val type: OptionType = OptionType.COUNTRY_CODE_SELECT

) : Option() {

    init {
        subTitle = sub
        optionType = type
    }

    override val title: String
        get() = option

    /**
     * Falls back to option when unique is null, so entries with the same option text get the same
     * id.
     */
    override val uniqueId: String
        get() = unique ?: option

}
