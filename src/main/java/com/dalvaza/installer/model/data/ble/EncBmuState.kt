package com.dalvaza.installer.model.data.ble

import android.content.Context

import com.dalvaza.installer.R

/**
 * The error code a battery's BMU reports in its live statistics (bmu_error_code); 0 is no error.
 * The tree holds no texts for the codes, so an error is shown with the code the BMU sends.
 */
class EncBmuState private constructor(val id: Int) {

    fun getDisplayText(context: Context?): String? = context?.getString(R.string.encharge_error)

    fun getInfoText(context: Context?): String? = if (context != null) id.toString() else null

    companion object {
        fun getForId(id: Int?): EncBmuState? = if (id == null || id == 0) null else EncBmuState(id)
    }
}
