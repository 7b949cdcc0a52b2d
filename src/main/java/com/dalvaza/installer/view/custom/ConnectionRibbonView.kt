/*
 * Shows a banner reporting whether the app is linked to an envoy over AP-mode Wi-Fi, over BLE or
 * not at all, with an optional connect/disconnect button. updateStatus is the entry point: it
 * reads the site from SiteDataManager, hides the progress bar, hides the whole banner when the
 * site has no envoys, then picks text and background colour and decides whether the button is
 * shown. The button's click listener calls ApModeConnectionHelper with a lambda that turns on
 * showProgress, and the next updateStatus call hides the progress again. A serial set through
 * updateEnvoySerialNumber overrides the site's first envoy serial for the button.
 */
package com.dalvaza.installer.view.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ConnectionBannerBinding
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.ApModeConnectionHelper
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.getLifeCycleOwner
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.system.SystemUtils

import timber.log.Timber

class ConnectionRibbonView : ConstraintLayout {
    /**
     * Set in addRibbonView during construction, so every public method can use it afterwards.
     */
    private lateinit var binding: ConnectionBannerBinding
    /**
     * Override for the button's serial; null means the site's first envoy serial is used.
     */
    private var envoySN: String? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The first status shown has no button, since updateStatus runs with its defaults.
        addRibbonView()
    }

    /**
     * This method inflates the network connection ribbon view, adds it to this layout and
     * shows the current connection status.
     */
    private fun addRibbonView() {
        // Inflated without a parent, so the layout params are set by hand before addView.
        val layout = LayoutInflater.from(context)
                .inflate(R.layout.connection_banner, null)
        layout.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        binding = ConnectionBannerBinding.bind(layout)
        addView(layout)
        updateStatus(SiteDataManager.getInstance().isApModeConnected())
    }

    /***
     * This method validate connect/disconnect button for multiple envoy or single envoy
     */
    private fun canShowConnectDisconnectButton(
        system: EnSystem?,
        isConnected: Boolean,
        isBleConnected: Boolean,
        skipSingleEnvoyCheck: Boolean,
    ): Boolean {
        // Example: system present, BLE off, flag off, a multi-envoy site and not connected gives
        // false; BLE connected always gives false.
        if (system != null && !isBleConnected) {
            // Returns true even when no envoy has a serial number.
            if (skipSingleEnvoyCheck) return true //skip the single envoy check

            val isSingleEnvoySystem = SystemUtils.isSingleEnvoy(system)
            Timber.i("isSingleEnvoySystem : $isSingleEnvoySystem")

            return if (isSingleEnvoySystem || isConnected) {
                // hide connect/disconnect button, if the first envoy has no serial number
                var selectedEnvoy = system.envoys?.get(0)
                return selectedEnvoy != null && selectedEnvoy.envoySerial != null
            } else {
                false
            }
        }
        return false
    }

    /**
     * This method validate the messages text for  wifi connected , BLE connected and Not connected
     */
    @SuppressLint("StringFormatInvalid")
    private fun getConnectionStatusMessage(isApModeConnected: Boolean, isBleConnected: Boolean): Pair<String, Int> {
        Timber.d("isApModeConnected : $isApModeConnected")
        // AP mode wins over BLE, so with both true the Wi-Fi message is shown. The result is the
        // message text and a colour resource id.
        return when {
            isApModeConnected -> {
                var ssid = EnvoyHelper.getSsid(context)
                // Needs "ENVOY_" followed by exactly six digits: "ENVOY_123456" yields "...123456"
                // after the envoy label, while "ENVOY_12345" falls to the else branch.
                if (ssid != null && Regex("^ENVOY_[0-9]{6}$").matches(ssid!!)) {
                    // process with matching SSID pattern
                    ssid = ssid?.takeLast(6)
                    val formattedSubstring: String =
                        context.getString(
                            R.string.status_message_connected_to_envoy,
                            context.getString(R.string.envoy) + " ...${ssid}"
                        )
                    Pair(formattedSubstring, R.color.deep_sky_blue)
                } else {
                    // Handle case where SSID does not match pattern
                    val formattedSubstring: String = context.getString(
                        R.string.status_message_connected_to_envoy_via_wifi,
                        "...${SiteDataManager.getInstance()
                            .envoySNOverWIFI.takeLast(6)}" ?: context.getString(R.string.na)
                    )
                    return Pair(formattedSubstring, R.color.deep_sky_blue)
                }
            }

            isBleConnected -> {
                Timber.i("EnvoyConnectedViaBle..")
                Pair(
                    context.getString(R.string.envoy_ble_connectivity_status_ribbon_msg),
                    R.color.greyish_brown
                )
            }

            else -> {
                Pair(context.getString(R.string.not_connected_to_envoy), R.color.dusty_orange)
            }
        }
    }


    /**
     * The connect/disconnect lambda calls this with true; updateStatus hides the progress bar, but
     * the button reappears only through this method or updateApModeConnectButtonStatusRibbon.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            binding.btnNetworkConnect.visibility = GONE
            binding.connectProgressbar.visibility = VISIBLE
        } else {
            // Otherwise the progress bar is hidden and the button is shown again.
            binding.connectProgressbar.visibility = GONE
            binding.btnNetworkConnect.visibility = VISIBLE
        }
    }

    /**
     * This method added to update the connect and disconnect button
     */

    private fun updateApModeConnectButtonStatusRibbon(
        isConnected: Boolean,
        system: EnSystem,
    ) {
        // Any exception is logged and swallowed, which leaves the banner text already set by
        // updateStatus.
        try {

            // read envoy serial number; a serial number set on this view takes precedence
            val envoySerialNumber = system.envoys?.get(0)?.envoySerial
            var finalEnvoySerialNumberValue = envoySN ?: envoySerialNumber
            Timber.i("EnvoySerialNumber : $finalEnvoySerialNumberValue")

            // Only the connected case re-enables the button; when not connected, an earlier
            // updateButtonState(false) stays in effect.
            if (isConnected) {
                updateButtonState(isEnabled = true)
            }

            // With no serial from either source, the button's text, listener and visibility are
            // left as they were.
            if (finalEnvoySerialNumberValue != null) {
                // bind connect and disconnect button click event
                val messagePair: Pair<String, Int> = if (isConnected) {
                    Pair(context.getString(R.string.disconnect), R.color.deep_sky_blue)
                } else {
                    Pair(context.getString(R.string.connect), R.color.dusty_orange)
                }
                binding.btnNetworkConnect.apply {
                    text = messagePair.first
                    setTextColor(ContextCompat.getColor(context, messagePair.second))
                    visibility = VISIBLE

                    // isConnected and the serial are captured here, so a click acts on the state
                    // of the last update, not the current one.
                    setOnClickListener {
                        // handle connect/disconnect button click event
                        Timber.i("connect/disconnect button click..")

                        if (!isConnected) {
                            // Example: serial "121234567890" gives SSID "ENVOY_567890", the
                            // six-digit form that getConnectionStatusMessage recognises.
                            ApModeConnectionHelper.checkAndConnectAPMode(
                                "ENVOY_${finalEnvoySerialNumberValue.takeLast(6)}",
                                context,
                                context.getLifeCycleOwner()
                            ) { showProgress(true) }
                        } else {
                            ApModeConnectionHelper.checkAndDisconnectAPMode(
                                context,
                                context.getLifeCycleOwner()
                            ) { showProgress(true) }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e("Exception while updating connection ribbon view ${e.localizedMessage}")
        }
    }

    fun updateButtonState(isEnabled: Boolean) {
        Timber.d("Connection Ribbon Button Enable :$isEnabled")
        binding.btnNetworkConnect.isEnabled = isEnabled
        // A disabled button is drawn at half opacity.
        binding.btnNetworkConnect.alpha = if (!isEnabled) 0.5f else 1.0f
    }

    fun updateStatus(
        isApModeConnected: Boolean,
        showButton: Boolean = false,
        isBleConnected: Boolean = false,
        skipSingleEnvoyCheck: Boolean = false,
    ) {
        // site may be null; canShowConnectionRibbon then hides the banner.
        val system = SiteDataManager.getInstance().site
        // A status update ends any connect or disconnect wait started by showProgress(true).
        binding.connectProgressbar.visibility = GONE
        if (canShowConnectionRibbon(system)) {
            val messagePair: Pair<String, Int> = getConnectionStatusMessage(isApModeConnected, isBleConnected)
            Timber.d("Connection Ribbon status message :${messagePair.first}")

            binding.layoutConnectionBanner.apply {
                visibility = VISIBLE
                setBackgroundColor(ContextCompat.getColor(context, messagePair.second))
            }
            binding.tvSelroBexStatus.text = messagePair.first

            // showButton defaults to false, so callers must ask for the button;
            // skipSingleEnvoyCheck matters only when showButton is true.
            if (showButton && canShowConnectDisconnectButton(
                    system,
                    isApModeConnected,
                    isBleConnected,
                    skipSingleEnvoyCheck
                )
            ) {
                // system!! cannot throw here, because canShowConnectionRibbon returns true only
                // for a non-null system.
                updateApModeConnectButtonStatusRibbon(isApModeConnected, system!!)
            } else {
                Timber.d("Connection Ribbon hide button")
                binding.btnNetworkConnect.visibility = GONE
            }
        } else {
            binding.layoutConnectionBanner.visibility = GONE
        }
    }

    /**
     * The connection ribbon is shown only when the site has at least one envoy.
     */
    private fun canShowConnectionRibbon(system: EnSystem?): Boolean {
        return (system != null && !system.envoys.isNullOrEmpty())
    }

    /**
     * Stores the value only: it is used on the next updateStatus call that shows the button, and
     * null falls back to the site's serial.
     */
    fun updateEnvoySerialNumber(envoySerialNumber: String?) {
        this.envoySN = envoySerialNumber
    }
}
