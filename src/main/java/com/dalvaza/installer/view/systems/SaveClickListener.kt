/*
 * Saves the edited system details when the save button is tapped. Validation comes first; a
 * failure only shows its message as a toast. On success, a coroutine in the fragment's scope gets
 * a system ID and builds a change request from it. With no changes, it navigates back on the main
 * thread. Otherwise the ID sign picks between creating a new system and updating an existing one
 * through the view model.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SaveClickListener(private val fragment: EditSystemDetailsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {

        // The pair's first value says whether the input is valid; the second holds an optional
        // error message.
        val validityPair = fragment.checkValidation()

        if (validityPair.first) {
            AnalyticsUtil.getInstance().logEvent(fragment.context, "systemDetails_save_tapped", null)

            var systemId = -1
            fragment.launch {
                systemId = fragment.createSystemId().toInt()

                val request = fragment.verifyChanges(systemId)

                // Has NO changes so return back to the details screen
                if (request == null) {
                    withContext(Dispatchers.Main) {
                        fragment.activity?.onBackPressed()
                    }
                } else {
                    // A system with a null or zero ID is new, so the ID comes from the request's
                    // "system_id"; optInt gives 0 if the key is absent. For example,
                    // enSystem.systemId 0 and system_id -3 give sysId -3, which calls
                    // createSystem.
                    val sysId = if ((fragment.enSystem?.systemId ?: 0L) == 0L) {
                        request.optInt("system_id")
                    } else {
                        fragment.enSystem?.systemId?.toInt() ?: 0
                    }
                    // Negative sysId means this is a new system
                    if(sysId < 0) {
                        fragment.systemsViewModel?.createSystem(request)
                    }
                    // Otherwise this is an existing system
                    else {
                        fragment.systemsViewModel?.updateSystem(sysId.toLong(), request)
                    }


                }

            }
        } else {
            // Without a context no toast is shown, and a null or empty message is skipped.
            fragment.context?.let {
                try {
                    validityPair.second?.let { msg ->
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(it, msg, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

}
