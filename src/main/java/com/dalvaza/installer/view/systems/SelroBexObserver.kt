package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.SystemCategory
import com.dalvaza.installer.viewmodel.LiveStatusViewModel

/********************************************************************************************
 * SelroBexObserver - observer to handle envoy connectivity changes
 * fragment : LiveStatusFragment
 * model : LiveStatusViewModel
 ********************************************************************************************/
class SelroBexObserver(private val fragment: LiveStatusFragment, private val model: LiveStatusViewModel) : Observer<Boolean> {

    /********************************************************************************************
     * onChanged - function to observe the envoy connectivity state
     *             the connectivity ribbon is shown only when the system has envoys.
     *             if the envoy is connected and the system has a category, the firmware
     *             update state and the meters state are requested.
     *  input      : boolean - envoy connectivity state
     *  output     : NA
     ********************************************************************************************/
    override fun onChanged(isEnvoyConnected: Boolean) {
        fragment.apply {
            val tvSelroBex = requireView().findViewById<TextView>(R.id.tvSelroBex)
            // A null system or null envoy list counts as zero envoys, which hides the ribbon.
            tvSelroBex.visibility = if ((system?.envoys?.size ?: 0) > 0) {
                updateEnvoyStatusRibbon(tvSelroBex, isEnvoyConnected == true)
                View.VISIBLE
            } else {
                View.GONE
            }
            // Unlike the ribbon check above, a null emission throws here.
            if (isEnvoyConnected!!) {
                // A null system also passes this check, since null differs from NONE.
                if (system?.getSystemCategory(context) != SystemCategory.NONE) {
                    model.liveStatusRepo.getFirmwareUpdateState(model.getApplication<Application>(), null)
                    model.liveStatusRepo.areMetersEnabled(model.getApplication<Application>(), null)
                }
            }
            // Runs whether or not the ribbon is visible, so the ribbon text always follows the
            // latest state.
            updateEnvoyStatusRibbon(tvSelroBex, isEnvoyConnected)
        }
    }
}
