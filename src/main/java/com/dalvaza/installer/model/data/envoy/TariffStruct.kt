/*
 * Lists the tariff structures, each tied to a string resource for its display label.
 */
package com.dalvaza.installer.model.data.envoy

import android.content.Context
import androidx.annotation.StringRes
import com.dalvaza.installer.R

enum class TariffStruct(@StringRes private val mText: Int) {

    SINGLE_RATE(R.string.single_rate),
    TIME_OF_USE(R.string.time_of_use),
    DYNAMIC_TARIFF(R.string.dynamic_tariff),
    /**
     * NONE uses the generic not-available label, not a tariff name.
     */
    NONE(R.string.itk_not_available);

    fun getText(context: Context): String {
        // Resolves the label in the given Context's current locale.
        return context.getString(mText)
    }

}
