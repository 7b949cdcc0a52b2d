/*
 * Applies grid relay responses to the live status screen, with `kind` choosing how. Kind 0 redraws
 * the grid relay view from the admin and operation states. Kind 1 handles the reply to a grid
 * toggle and sets the grid label to "not connected" or "idle". Both kinds share the fragment's
 * `isGridJustToggled` flag: kind 1 sets it, and the next kind 0 response skips its redraw and
 * clears it. Null responses are ignored. Any other payload type, or any target other than
 * LiveStatusFragment, throws on the cast.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.envoy.GridRelayResponse
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.DeviceUtils.RelayState
import com.dalvaza.installer.view.custom.ImageLabelView
import com.dalvaza.installer.view.custom.LiveStatusGridRelayView
import com.dalvaza.installer.view.custom.LiveStatusView
import timber.log.Timber
import java.util.Locale

/**
 * Observes `Any?` so that one class can serve several LiveData sources, and casts the value
 * separately in each branch.
 */
class GridRelayObserver (val kind: Int, val target:Any) : Observer<Any?> {

    override fun onChanged(response: Any?) {
        when(kind) {
            0-> {
                val response = response as GridRelayResponse?
                response?.let {
                    Timber.i("Grid relay Response : %s",it)
                    with(target as LiveStatusFragment) {

                        // For example, after a toggle the first status response leaves the relay
                        // view unchanged and only clears the flag. The second response redraws the
                        // view.
                        if (!isGridJustToggled) {
                            view?.findViewById<LiveStatusGridRelayView>(R.id.live_grid_relayview)
                                ?.updateGridRelayUI( it.gridRelayAdminState,it.gridRelayOperationState)
                        }else
                            isGridJustToggled = false
                    }
                }
            }
            1-> {
                val response = response as GridRelayResponse?
                response?.let {
                    Timber.i("Grid toggle Response : %s", it.gridRelayOperationState.toString())
                    // DeviceUtils derives one relay state string from the two states. If it
                    // returns null, both checks below fail and the label shows "idle".
                    var relayState =
                        DeviceUtils.getRelayStatus(it.gridRelayAdminState, it.gridRelayOperationState)
                    with(target as LiveStatusFragment) {
                        isGridJustToggled = true
                        // This local `view` shadows the fragment's own view and later supplies the
                        // context for the label strings.
                        val view = view?.findViewById<LiveStatusView>(R.id.liveStatusView)
                        view?.findViewById<ImageLabelView>(R.id.liveStatusGrid)?.let {
                            // The state is upper-cased with the default locale and compared with
                            // the OPEN and ON_GRID_PROGRESS enum names. For example, "open"
                            // becomes "OPEN", which matches and shows "not connected".
                            if (relayState?.uppercase(Locale.getDefault())
                                    .equals(RelayState.OPEN.toString()) || relayState?.uppercase(Locale.getDefault())
                                    .equals(RelayState.ON_GRID_PROGRESS.toString())
                            ){
                                // Both branches hide the main text, so only the sub text differs
                                // between them.
                                it.findViewById<TextView>(R.id.mainText).visibility = View.GONE
                                val subText= it.findViewById<TextView>(R.id.subText)
                                subText?.let {
                                    it.text = view?.context?.getString(R.string.not_connected)
                                }
                            }
                            else{
                                it.findViewById<TextView>(R.id.mainText).visibility = View.GONE
                                it.findViewById<TextView>(R.id.subText)?.let {
                                    it.text = view?.context?.getString(R.string.idle)
                                }
                            }

                        }
                    }
                }
            }
        }
    }
}
