/*
 * Describes a from-to period and its rate text.
 */
package com.dalvaza.installer.model.data

import android.text.TextUtils

data class TimeOfUsePeriodItem(
    var from: Int = 0,
    var to: Int = 0,
    var rate: String? = null
) {
    /**
     * A null or empty rate yields "1.00".
     */
    val formatedRate: String
        get() = if (TextUtils.isEmpty(rate)) "1.00" else rate!!
}
