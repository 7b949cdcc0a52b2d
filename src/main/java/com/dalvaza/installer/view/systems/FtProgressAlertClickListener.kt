package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.app.Application
import android.content.DialogInterface

/********************************************************************************************
 * FtProgressAlertClickListener - click listener to handle ft progress alert ok button press
 * fragment - LiveStatusFragment
 ********************************************************************************************/
class FtProgressAlertClickListener(private val fragment: LiveStatusFragment): DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // With no view model the battery config is not restored, but the back navigation still
        // runs.
        fragment.viewModel?.let {
            val liveStatusRepo = it.liveStatusRepo
            val context = it.getApplication<Application>()
            // restores the previous battery mode and reserve (defaults: self-consumption, 30)
            liveStatusRepo.restoreBatteryConfig(context)
        }
        // Leaves the screen whatever button was pressed, since the which value is not checked.
        fragment.activity?.onBackPressed()
    }
}
