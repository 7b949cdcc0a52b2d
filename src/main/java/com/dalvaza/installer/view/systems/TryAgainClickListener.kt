package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.view.View
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.LiveStatusUtil
import com.dalvaza.installer.viewmodel.LiveStatusViewModel
import timber.log.Timber

/********************************************************************************************
 * TryAgainClickListener - click listener to handle try again button press
 * requires bindings to the fragment
 ********************************************************************************************/
class TryAgainClickListener(private val model: LiveStatusViewModel,private val fragment: LiveStatusFragment): View.OnClickListener {

    /*************************************************************************************************************
     * onClick - on click of try again button, the live status API is triggered after checking for envoy connection
     *           if envoy is connected with application, live status api is invoked
     *           else, the relevant dialog is triggered to inform the installer on envoy disconnection
     *  input : View
     *  output : NA
     **************************************************************************************************************/
    override fun onClick(view: View?) {
        Timber.i("Live status try again..")
        // A null view model or a null connection value is treated as disconnected.
        if(fragment.viewModel?.isPhoneEnvoyConnected?.value == true){
            // The error UI is hidden before fetching, so the loading source USER drives the new
            // attempt.
            fragment.showLiveStatusErrorUI(false)
            model.fetchLiveStatus(LiveStatusUtil.LOADING_SOURCE.USER)
        }
        else{
            // Without a connection the live status fetch is never started; the installer is asked
            // to connect first.
            fragment.showSelroBexDialog(fragment.getString(R.string.connect_to_envoy_via_ap_mode_to_proceed_live_status))
        }
    }
}
