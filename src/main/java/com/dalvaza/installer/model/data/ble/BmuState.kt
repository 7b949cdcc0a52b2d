package com.dalvaza.installer.model.data.ble

import android.content.Context

/**
 * The state a battery's BMU reports in its live statistics (bmu_state). The tree holds no names for
 * the states, so a state is shown as the number the BMU sends.
 */
class BmuState private constructor(val index: Int) {

    fun getDisplayText(context: Context?): String? = if (context != null) index.toString() else null

    companion object {
        fun getForIndex(index: Int?): BmuState? = index?.let { BmuState(it) }
    }
}
