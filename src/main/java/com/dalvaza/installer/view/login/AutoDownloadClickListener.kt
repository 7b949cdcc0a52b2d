/*
 * Handles the two buttons of the auto-download screen and tells them apart by the action code
 * given at construction. Both paths write an auto-download value through PreferencesManager and
 * then call requestFileAccessPermission on the fragment, which leads on to the next screen. Only
 * the enable path also logs an analytics event.
 */
package com.dalvaza.installer.view.login

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import timber.log.Timber

class AutoDownloadClickListener(private val action: Int, private val target: Any) :
    View.OnClickListener {

    override fun onClick(view: View) {
        // Action 0 comes from the skip button and always stores 200, whatever the checkboxes show.
        when (action) {
            0 -> {
                Timber.i(target.javaClass.simpleName, "Auto download options skipped")
                PreferencesManager.getInstance((target as AutoDownloadFragment).context)
                    ?.setAutoDownloadPrequency(200)
                (target as AutoDownloadFragment).requestFileAccessPermission()
            }
            1 -> {
                // A checked Wi-Fi box stores 201, and anything else stores 202. This covers the
                // cellular-only case, because the enable button can only be clicked while one box
                // is checked.
                PreferencesManager.getInstance((target as AutoDownloadFragment).context)
                    ?.setAutoDownloadPrequency(
                        if ((target as AutoDownloadFragment).requireView()
                                .findViewById<CheckBox>(R.id.cbEnableWifi).isChecked
                        )
                            201
                        else
                            202
                    )
                // The "skipped" label is reached only when neither box is checked.
                val preferenceType =
                    if ((target as AutoDownloadFragment).requireView()
                            .findViewById<CheckBox>(R.id.cbEnableWifi).isChecked
                    )
                        target.getString(R.string.auto_download_over_wifi)
                    else if ((target as AutoDownloadFragment).requireView()
                            .findViewById<CheckBox>(R.id.cbEnableCellular).isChecked
                    )
                        target.getString(R.string.auto_download_over_wifi_and_cellular)
                    else
                        target.getString(R.string.skipped)
                val bundle = Bundle()
                bundle.putString("preference_type", preferenceType)
                AnalyticsUtil.getInstance()
                    .logEvent((target as AutoDownloadFragment).context, "auto_download_preference", bundle)
                Timber.i(target.javaClass.simpleName, preferenceType)
                target.requestFileAccessPermission()
            }
        }
    }
}
