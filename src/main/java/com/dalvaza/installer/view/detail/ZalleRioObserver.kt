/*
 * Fills the inverter's profile row after the profile request returns. It shows the selected
 * profile name and labels the profile state as pending or set.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.AgfProfilesResponse
import com.dalvaza.installer.model.data.Inverter

internal class ZalleRioObserver(private val mi: Inverter, private val fragment: MicroInverterDetailFragment) :
    Observer<Any?> {
    override fun onChanged(o: Any?) {
        val inverterResponse = (o as AgfProfilesResponse)
        // Both views are required; if the fragment has no view or either view is missing, the
        // non-null assertions throw.
        val profileContainer: RelativeLayout =
            fragment.view?.findViewById<RelativeLayout>(R.id.rlZalleRioContainer)!!
        val sgipStatusText = fragment.view?.findViewById<TextView>(R.id.tvZalleRio)!!
        var profile = inverterResponse.selectedProfileName
        val existingProfile: String? = this@ZalleRioObserver.fragment.inverter.zalleRio
        val context = profileContainer.context
        // The fallback order is the response's profile, then the profile already on the inverter,
        // then the na string. For example, an empty response with an existing "A" shows "A".
        profile = (if (profile.isNullOrEmpty()) {
            if (existingProfile.isNullOrEmpty()) context?.getString(R.string.na) else existingProfile
        } else {
            profile
        }) ?: ""
        sgipStatusText.text = profile
        fragment.view?.findViewById<TextView>(R.id.profileState)
            ?.let {
                val update: Boolean
                // When isPhoneEnvoyConnected is true, pending means isEnvoyGlobalOk is exactly
                // false. Otherwise, pending means profileStatus is anything but "set", including
                // null.
                if (this@ZalleRioObserver.fragment.viewModel?.isPhoneEnvoyConnected?.value == true) {
                    update = if (this@ZalleRioObserver.fragment.inverter.apModeData?.isEnvoyGlobalOk == false) true else false
                } else {
                    update = this@ZalleRioObserver.fragment.inverter.profileStatus != "set"
                }
                it.text = this@ZalleRioObserver.fragment.getString(if (update) R.string.pending else R.string._set)
            }
    }
}
