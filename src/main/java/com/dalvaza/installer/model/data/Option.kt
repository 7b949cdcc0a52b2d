/*
 * Base for selectable options: title and uniqueId fix identity, while the mutable icon, subtitle,
 * type and state fields only decorate it.
 */
package com.dalvaza.installer.model.data

import androidx.annotation.DrawableRes

abstract class Option {

    abstract val title: String

    abstract val uniqueId: String

    @DrawableRes
    var leadIcon: Int? = null

    var subTitle: String? = null

    var optionType: OptionType = OptionType.NONE

    /**
     * Equality ignores the mutable fields, so changing them leaves hashed lookups unaffected.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Option) {
            if (title != other.title) return false
            if (uniqueId != other.uniqueId) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + uniqueId.hashCode()
        return result
    }

    var countryState: String? = null
}
