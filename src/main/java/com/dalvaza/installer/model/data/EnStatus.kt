/*
 * Maps each status a device or meter can report to a localized label string resource, so UI code
 * can show status text through getText.
 */
package com.dalvaza.installer.model.data

import android.content.Context

import androidx.annotation.StringRes

import com.dalvaza.installer.R

enum class EnStatus(@param:StringRes private val text: Int) {
    NORMAL(R.string.normal),
    RETIRED(R.string.retired),
    DISABLED(R.string.disabled),
    ENABLED(R.string.enabled),
    WARNING(R.string.warning),
    ERROR(R.string.error),
    COMM(R.string.not_reporting),
    UNKNOWN(R.string.unknown),
    NOT_CONFIGURED(R.string.not_configured),
    P_STORAGE_MEASURE(R.string.p_storage_measure),
    P_CT_MEASURE(R.string.p_ct_measure),
    C_STORAGE_MEASURE(R.string.c_storage_measure),
    C_CT_MEASURE(R.string.c_ct_measure),
    // Further meter states the gateway reports (ValidationRepo, MeterDataObserver).
    OFF(R.string.off),
    CONFIGURED(R.string.configured),
    STATUS_ON_GRID(R.string.on_grid),
    STATUS_OFF_GRID(R.string._off_grid);

    /**
     * Resolves the label through the given Context, and a null Context yields "-" instead of
     * throwing; for example, ERROR.getText(null) returns "-".
     */
    fun getText(context: Context?) = context?.getString(text) ?: "-"
}
