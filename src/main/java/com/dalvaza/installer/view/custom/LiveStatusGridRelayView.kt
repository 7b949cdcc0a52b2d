/*
 * A ConstraintLayout that shows the grid relay's state by switching its child views between
 * on-grid, off-grid, in-progress, unknown and error looks. The children are a progress bar, a
 * switch, a retry text, a status text and a status icon. updateGridRelayUI turns the admin and
 * operation status strings into a RelayState name through DeviceUtils.getRelayStatus and calls the
 * matching state method, and whichever state method runs last decides what is visible. The status
 * text also serves as state: resetToggleUIonError reads it back to choose which settled state to
 * restore, so it relies on the exact strings passed to updateRelayProgressUI.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DeviceUtils
import java.util.Locale
import timber.log.Timber

class LiveStatusGridRelayView : ConstraintLayout {
    /**
     * This is the only constructor, so the view needs non-null attrs. Inflating with this as root
     * attaches the layout's children to this view, which every findViewById lookup below depends
     * on.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_live_grid_relay, this)
    }

    /**
     * This differs from showUnknowGridRelayUI only in its message. It hides the switch and
     * progress bar and leaves the retry text as the only control.
     */
    private fun showErrorGridRelayUI() {
        showGridProgressUI(false)
        showSwitchGrid(false)
        showGridRetryUI(true)
        showRelayStatusTexUI(true, context.resources.getString(R.string.error_grid_relay_status_fetch))
        findViewById<ImageView>(R.id.imgRelayStatus).setImageResource(R.drawable.ic_grid_connectivity_unknown)
    }

    private fun showGridProgressUI(show: Boolean) {
        if (show)
            findViewById<ProgressBar>(R.id.relayProgressbar)?.visibility = View.VISIBLE
        else
            findViewById<ProgressBar>(R.id.relayProgressbar)?.visibility = View.GONE
    }

    private fun showGridRetryUI(show: Boolean) {
        if (show) {
            findViewById<TextView>(R.id.textGridToggleTryAgain)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.textGridToggleTryAgain).isClickable = true
        } else
            findViewById<TextView>(R.id.textGridToggleTryAgain)?.visibility = View.GONE
    }

    /**
     * In the settled off-grid state the switch is unchecked and its label names the action it
     * would take, going on grid.
     */
    fun showOffGridRelayUI() {
        showGridProgressUI(false)
        showGridRetryUI(false)
        showSwitchGrid(true)
        findViewById<Switch>(R.id.switch_grid).isChecked = false
        findViewById<Switch>(R.id.switch_grid).text = context.resources.getString(R.string.grid_switch_on_grid)
        showRelayStatusTexUI(true, context.resources.getString(R.string.grid_status_off_grid))
        findViewById<ImageView>(R.id.imgRelayStatus).setImageResource(R.drawable.ic_grid_disconnected_status_icon)
    }

    /**
     * This mirrors showOffGridRelayUI: the switch is checked and its label offers going off grid.
     */
    fun showOnGridRelayUI() {
        showGridProgressUI(false)
        showGridRetryUI(false)
        showSwitchGrid(true)
        findViewById<Switch>(R.id.switch_grid).isChecked = true
        findViewById<Switch>(R.id.switch_grid).text = context.resources.getString(R.string.grid_switch_off_grid)
        showRelayStatusTexUI(true, context.resources.getString(R.string.grid_status_on_grid))
        findViewById<ImageView>(R.id.imgRelayStatus).setImageResource(R.drawable.ic_grid_connected_status_icon)
    }

    /**
     * Clearing the text when hiding means a hidden label can never match a comparison in
     * resetToggleUIonError.
     */
    private fun showRelayStatusTexUI(show: Boolean, status: String) {
        if (show) {
            findViewById<TextView>(R.id.textRelayStatus).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textRelayStatus).text = status
        } else {
            findViewById<TextView>(R.id.textRelayStatus).visibility = View.GONE
            findViewById<TextView>(R.id.textRelayStatus).text = ""
        }
    }

    private fun showSwitchGrid(show: Boolean) {
        if (show) {
            findViewById<Switch>(R.id.switch_grid)?.visibility = View.VISIBLE
        } else {
            findViewById<Switch>(R.id.switch_grid)?.visibility = View.GONE
        }
    }

    private fun showUnknowGridRelayUI() {
        showGridProgressUI(false)
        showSwitchGrid(false)
        showGridRetryUI(true)
        showRelayStatusTexUI(true, context.resources.getString(R.string.error_grid_relay_toggle))
        findViewById<ImageView>(R.id.imgRelayStatus).setImageResource(R.drawable.ic_grid_connectivity_unknown)
    }

    //update the UI to the previous one if error occurs on toggling the grid relay button
    fun resetToggleUIonError() {
        // A pending on-grid message means the relay was off grid before the toggle, so that state
        // is restored. The next branch restores on-grid for the opposite message.
        if (findViewById<TextView>(R.id.textRelayStatus).text == context.resources.getString(R.string.grid_status_progress_on_grid))
            showOffGridRelayUI()
        else if (findViewById<TextView>(R.id.textRelayStatus).text == context.resources.getString(R.string.grid_status_progress_off_grid))
            showOnGridRelayUI()
        else if (findViewById<TextView>(R.id.textRelayStatus).text == context.resources.getString(R.string.disconnecting_from_grid) + ". " + context.resources.getString(R.string.off_grid_disconnecting_multimode_ongrid_message) || findViewById<TextView>(R.id.textRelayStatus).text == context.resources.getString(R.string.disconnecting_from_grid) + ". " + context.resources.getString(R.string.off_grid_disconnecting_multimode_ongrid_message_encharges))
            showOnGridRelayUI()
    }

    fun showGridToggleButton(show: Boolean) {
        if (show)
            // Hide requests always go through. A show request is dropped while the spinner or
            // retry text is visible, so the switch stays hidden during a transition or an error.
            if (findViewById<ProgressBar>(R.id.relayProgressbar)?.visibility == View.VISIBLE || findViewById<TextView>(R.id.textGridToggleTryAgain)?.visibility == View.VISIBLE)
                return
        showSwitchGrid(show)
    }

    /**
     * update grid toggle UI based on information of following two parameters
     * @param adminStatus : admin status of the grid relay
     * @param operationStatus : operation status of the grid relay
     */
    fun updateGridRelayUI(adminStatus: String, operationStatus: String) {
        Timber.i("updateGridRelayUI - adminStatus:  $adminStatus " + " operationStatus $operationStatus")
        val status = DeviceUtils.getRelayStatus(adminStatus, operationStatus)
        // Upper-casing with Locale.ROOT keeps the match against enum names free of device-locale
        // rules. For example, a status of "closed" becomes "CLOSED" and selects showOnGridRelayUI.
        val enumRelayState = status.uppercase(Locale.ROOT)
        // A string that matches none of the listed names leaves the view as it was.
        when (enumRelayState) {
            DeviceUtils.RelayState.CLOSED.name -> showOnGridRelayUI()
            DeviceUtils.RelayState.OPEN.name -> showOffGridRelayUI()
            DeviceUtils.RelayState.ON_GRID_PROGRESS.name -> {
                updateRelayProgressUI(context.resources.getString(R.string.grid_status_progress_on_grid))
                // updateRelayProgressUI never sets the icon, so it is set here. It keeps the
                // disconnected image until a later CLOSED status swaps it.
                findViewById<ImageView>(R.id.imgRelayStatus).setImageResource(R.drawable.ic_grid_disconnected_status_icon)
            }
            DeviceUtils.RelayState.OFF_GRID_PROGRESS.name -> {
                updateRelayProgressUI(context.resources.getString(R.string.grid_status_progress_off_grid))
                // Likewise, the connected image stays until an OPEN status arrives.
                findViewById<ImageView>(R.id.imgRelayStatus).setImageResource(R.drawable.ic_grid_connected_status_icon)
            }
            DeviceUtils.RelayState.UNKNOWN.name -> showUnknowGridRelayUI()
            DeviceUtils.RelayState.ERROR.name -> showErrorGridRelayUI()
        }
    }
    
    /**
     * The status passed in becomes the text that resetToggleUIonError later compares against. The
     * image is left as it is.
     */
    fun updateRelayProgressUI(status: String) {
        Timber.i("updateRelayProgressUI : $status")
        showSwitchGrid(false)
        showGridRetryUI(false)
        showGridProgressUI(true)
        showRelayStatusTexUI(true, status)
    }
}
