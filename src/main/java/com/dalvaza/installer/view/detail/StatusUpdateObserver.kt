/*
 * Serves the AC battery detail fragment's status streams, with kind choosing the branch: 0 redraws
 * the screen from a Boolean result, while 1 and 2 report whether a phase update succeeded with a
 * long toast. Kind 0 updates, in order, the pull-to-refresh state, the envoy status ribbon, the
 * status fields and the visibility of the delete button.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

class StatusUpdateObserver<T>(
    private val kind: Int,
    private val fragment: AcBatteryDetailFragment
) : Observer<T> {
    override fun onChanged(value: T) {
        when (kind) {
            0 -> {
                // The ribbon receives true only when the value is exactly true; a null value
                // counts as false.
                val result = value as Boolean?
                val cardView = fragment.requireView().findViewById<ReloadFrameLayout>(R.id.layoutPullToRefresh)
                fragment.updatePullToRefresh(cardView)
                val tvSelroBexStatus =
                    fragment.requireView().findViewById<TextView>(R.id.tvSelroBexStatus)
                // The ribbon is shown only when the system has at least one envoy; a null envoy
                // list counts as zero and hides it.
                tvSelroBexStatus.visibility =
                    if ((fragment.system.envoys?.size ?: 0) > 0) {
                        fragment.requireView()
                            .findViewById<TextView>(R.id.tvSelroBexStatus)
                            .let {
                                fragment.updateEnvoyStatusRibbon(it, result == true)
                            }
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                fragment.updateStatus()

                val btnDeleteBattery =
                    fragment.requireView().findViewById<AppCompatButton>(R.id.btDeleteBattery)
                // Delete is hidden when the view model reports a phone envoy connection or the
                // system stage is 3 or higher. For example, stage 2 with no connection shows it
                // and stage 3 hides it. A missing view model or value counts as not connected.
                btnDeleteBattery.visibility =
                    if ((fragment.viewModel?.isPhoneEnvoyConnected?.value
                            ?: false) || (fragment.system?.stage ?: 0) >= 3
                    ) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                Unit
            }
            1 -> {
                // Unlike kind 2, the value must be non-null here; kind 2 reports null as a
                // failure.
                val updateStatus = value as Boolean
                if (updateStatus) {
                    // update success.
                    showLongToast(fragment.context, fragment.getString(R.string.phase_updated_success))
                } else {
                    // status not updated
                    showLongToast(fragment.context, fragment.getString(R.string.phase_updated_failure))
                }
                Unit
            }
            2 -> {
                //update phase status
                val updateStatus = value as Boolean?
                if (updateStatus == true) {
                    // update success.
                    showLongToast(fragment.context, fragment.getString(R.string.phase_updated_success))
                } else {
                    // status not updated
                    showLongToast(fragment.context, fragment.getString(R.string.phase_updated_failure))
                }
                Unit
            }
            else -> throw NullPointerException()
        }
    }

    /**
     * Nothing is shown when there is no context or the message is empty, and any error from making
     * or showing the toast is printed rather than thrown.
     */
    private fun showLongToast(context: Context?, message: String) {
        if (context != null) {
            try {
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

}
