/*
 * Connects the device to Wi-Fi networks by SSID and reports Wi-Fi state. Below Android Q it adds,
 * enables and reconnects stored WifiConfiguration profiles through WifiManager. On Q and later it
 * files a NetworkRequest with a WifiNetworkSpecifier and binds the whole process to the granted
 * network. The managers are shared object fields filled by init, connectToNetwork or
 * connectToRequiredNetwork, and the private profile helpers dereference mWifiManager with !!, so
 * one of those entry points must run first. A single AP-mode callback is tracked, and each new
 * request releases the previous one and its process binding.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.provider.Settings

import androidx.annotation.RequiresApi

import com.dalvaza.installer.model.remote.NetworkUtility

import timber.log.Timber

/**
 * One process-wide instance, so every caller reads and overwrites the same manager, config and
 * callback fields.
 */
object NetworkConnectionHelper {
    /**
     * Written by init, connectToNetwork and connectToRequiredNetwork; the private helpers read it
     * with !! and throw NullPointerException if none of those has run.
     */
    private var mWifiManager: WifiManager? = null
    /**
     * Within this object it is written only in connectToNetwork, where its null check decides
     * whether a new profile is created.
     */
    private var mWifiConfig: WifiConfiguration? = null
    private var mConnectivityManager: ConnectivityManager? = null
    /**
     * The one outstanding Q+ network request, kept so it can be unregistered before the next
     * request or on release.
     */
    private var mApModeNetworkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Chosen once at object initialisation: Q and later get the Wi-Fi settings panel action, older
     * releases the full Wi-Fi settings screen.
     */
    private val wifiPanelIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Intent(Settings.Panel.ACTION_WIFI)
    } else {
        Intent(Settings.ACTION_WIFI_SETTINGS)
    }

    /**
     * Adds a WPA2-PSK profile unless an id is already found, then searches the stored profiles for
     * the quoted SSID and switches to it. Returns true only when a match was found and the switch
     * issued; an exception is logged and yields false.
     */
    private fun createWPAProfile(ssid: String, pass: String): Boolean {
        var isWPAProfileCreated = false
        try {
            if (mWifiManager != null) {
                var netID: Int = -1
                // -1 goes in as the default and comes back unchanged when no stored profile
                // matches.
                netID = getExistingNetworkID(ssid, netID)
                val wifiConfig: WifiConfiguration = WifiConfiguration()
                if (netID == -1) {
                    // WifiConfiguration expects SSID and passphrase wrapped in double quotes, so
                    // MyAp is stored as "MyAp".
                    wifiConfig.SSID = String.format("\"%s\"", ssid)
                    wifiConfig.preSharedKey = String.format("\"%s\"", pass)
                    Timber.i("Setting wifi config params..  ")
                    wifiConfig.status = WifiConfiguration.Status.ENABLED
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                    wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                    // Restricts the profile to pre-shared-key auth over RSN with TKIP or CCMP
                    // ciphers.
                    wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                    wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                    wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                    // addNetwork returns the new id or -1; the value is only logged, and the
                    // lookup below decides the result.
                    val res = mWifiManager!!.addNetwork(wifiConfig)
                    Timber.i( "NetId after wifi config params [WPA profile] : " + res)
                }
                val networkList = mWifiManager!!.configuredNetworks
                Timber.i("configured networks list :" + networkList.size)
                for (conf in networkList) {
                    // The SSID is trimmed only for this comparison, so " MyAp " matches a stored
                    // "MyAp" in quotes.
                    if (conf.SSID == "\"" + ssid.trim() + "\"") {
                        Timber.i("SSID matches, reconnect with " + conf.networkId)
                        mWifiManager!!.disconnect()
                        // Passing true disables the other stored networks, so the reconnect that
                        // follows targets this one.
                        mWifiManager!!.enableNetwork(conf.networkId, true)
                        mWifiManager!!.reconnect()
                        isWPAProfileCreated = true
                        break
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Timber.i( "Exception" + e.localizedMessage)
        }
        Timber.i("create WPA Profile : $isWPAProfileCreated")
        return isWPAProfileCreated
    }

    /**
     * Returns the networkId of the first stored profile whose SSID equals confSSID exactly as
     * passed, with no quoting added, or the given default otherwise.
     */
    private fun getExistingNetworkID(confSSID: String, netId: Int): Int {
        var netId = netId
        val configuredNetworks = mWifiManager!!.configuredNetworks
        for (existingConfig in configuredNetworks) {
            if (existingConfig.SSID != null && existingConfig.SSID == confSSID) {
                netId = existingConfig.networkId
                break
            }
        }
        Timber.i(" netID : " + netId)
        return netId
    }

    /**
     * Same exact SSID comparison as getExistingNetworkID; returns the first matching profile, or
     * null when none matches or the list is empty.
     */
    private fun getWiFiConfig(ssid: String): WifiConfiguration? {
        val configuredNetworks = mWifiManager!!.configuredNetworks
        for (existingConfig in configuredNetworks) {
            if (existingConfig.SSID != null && existingConfig.SSID == ssid) {
                return existingConfig
            }
        }
        return null
    }

    /**
     * Turns Wi-Fi on, then returns true at once if a profile already matches the SSID. Otherwise
     * it returns createWPAProfile's result. A null context fails in the non-null casts instead of
     * returning false.
     */
    fun connectToNetwork(context: Context?, ssid: String, password: String): Boolean {
        // An already configured network counts as a successful connection
        var isWifiAvailable = true
        mWifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        mConnectivityManager = context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        mWifiManager?.let {mWifiManager ->
            if (!mWifiManager.isWifiEnabled) {
                // For apps targeting Android 10 or later the platform ignores this setter, and its
                // result is not checked.
                mWifiManager.isWifiEnabled = true
            }
            mWifiConfig = getWiFiConfig(ssid)
            if (mWifiConfig == null) {
                isWifiAvailable = createWPAProfile(ssid, password)
                if (isWifiAvailable) {
                    Timber.i("Connection Initiated to : $ssid")
                }
                // Re-read after creation, so mWifiConfig holds the newly stored profile, or stays
                // null if the lookup still finds nothing.
                mWifiConfig = getWiFiConfig(ssid)
                Timber.i(" mWifiConfig")
            }

        }
        Timber.i("connectToNetwork result :$isWifiAvailable")
        return isWifiAvailable
    }



    /**
     * Finds the SSID in the latest scan results and derives key settings from that entry's
     * capabilities. It then requests the network on Q+, or adds and enables a profile on older
     * releases. True means a request or enable was issued, not that the link is up; false when
     * context is null, nothing matched, or every attempt threw.
     */
    fun connectToRequiredNetwork(context: Context?, apModeNetworkId: String): Boolean {
        var netId: Int
        var connResultStatus = false
        Timber.i("connectToRequiredNetwork..")
        if (context != null) {
            mWifiManager = context.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            mConnectivityManager = context.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The scan runs asynchronously, so the results read below are whatever the last
            // completed scan cached.
            mWifiManager?.startScan()
            mWifiManager?.let { mWifiManager ->
                if (!mWifiManager.isWifiEnabled) {
                    mWifiManager.isWifiEnabled = true
                }
                val conf = WifiConfiguration()
                conf.SSID = String.format("\"%s\"", apModeNetworkId)
                conf.preSharedKey = String.format("\"%s\"", "")
                Timber.i("scanned network size : " + mWifiManager.scanResults.size)
                // The count is taken once, but scanResults is fetched again on each access; if the
                // list shrinks, the index throws and the catch below skips that entry.
                var scanCount = mWifiManager.scanResults.size
                netId = -1
                var i = 0
                while (i < scanCount) {
                    try {
                        val ssid = mWifiManager.scanResults[i].SSID
                        Timber.i( "network : " + ssid + " / wifi : " + apModeNetworkId)
                        if (ssid == apModeNetworkId) {
                            // WEP is tested first. A capabilities string such as
                            // "[WPA2-PSK-CCMP][ESS]" contains "WPA" and takes the second branch,
                            // while "[ESS]" alone falls to the open branch.
                            if (mWifiManager.scanResults[i].capabilities.toUpCase().contains("WEP")) {
                                //WEP Network
                                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN)
                                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED)
                                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                // Selects the first WEP key slot.
                                @Suppress("DEPRECATION")
                                conf.wepTxKeyIndex = 0
                            } else if (mWifiManager.scanResults[i].capabilities.toUpCase()
                                            .contains("WPA")
                            ) {
                                //WPA Network
                                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
                                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                            } else {

                                //OPEN Network
                                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
                                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)
                                conf.allowedAuthAlgorithms.clear()
                                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
                                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
                                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
                            }

                            // On Q+ the conf built above matters only for the WPA_PSK bit checked
                            // below; the other settings feed the older path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Timber.i( "OS version is Android Q and above..Using network specifier..")
                                val specifierBuilder =
                                    WifiNetworkSpecifier.Builder()
                                        .setSsid(apModeNetworkId)
                                // Only the WPA branch sets WPA_PSK, so WEP and open matches get a
                                // specifier with no passphrase.
                                if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                                    specifierBuilder.setWpa2Passphrase("")
                                }
                                val networkSpecifier = specifierBuilder.build()

                                val request =
                                    NetworkRequest.Builder()
                                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                        .setNetworkSpecifier(networkSpecifier)
                                        .build()

                                // Releasing first keeps at most one live request and drops the old
                                // process binding.
                                releaseApModeNetworkRequest()
                                // The system prompts the user to approve the network, and the
                                // callbacks arrive asynchronously after this method has returned.
                                mConnectivityManager?.requestNetwork(
                                    request,
                                    (@RequiresApi(Build.VERSION_CODES.Q)
                                    object :
                                        ConnectivityManager.NetworkCallback() {
                                        override fun onAvailable(network: Network) {
                                            super.onAvailable(network)
                                            Timber.i("OS version is Android Q and above.. Network callback - onAvailable.. $network")
                                            logNetworkStatus(context)
                                            // All sockets of the process now use the AP network,
                                            // even if it has no internet route.
                                            mConnectivityManager?.bindProcessToNetwork(network)
                                        }

                                        override fun onLost(network: Network) {
                                            super.onLost(network)
                                            // Clears the process binding so traffic falls back to
                                            // the default network.
                                            unbindApModeNetwork()
                                            Timber.i("OS version is Android Q and above.. Network callback - onLost.. $network")
                                            logNetworkStatus(context)
                                        }

                                        override fun onUnavailable() {
                                            super.onUnavailable()
                                            Timber.i( "OS version is Android Q and above.. Network callback - onUnavailable..")
                                            logNetworkStatus(context)
                                        }
                                    }).also { mApModeNetworkCallback = it }
                                )
                                // Stops at the first matching scan entry.
                                connResultStatus = true
                                break
                            }else {
                                Timber.i(  "OS version is older than Android Q..")
                                netId = mWifiManager.addNetwork(conf)
                                mWifiManager.disconnect()
                                mWifiManager.enableNetwork(netId, true)
                                mWifiManager.reconnect()
                                connResultStatus = true
                                break
                            }
                        }
                    } catch (exception: Exception) {
                        // A failure on one entry is logged and the loop moves on to the next
                        // index.
                        Timber.e(exception, "Exception occurred")
                    }
                    i++
                }
                Timber.i("NetId after wifi config params : " + netId)
            }
        }
        return connResultStatus
    }

    /**
     * Clearing the field first makes a second call return early. An IllegalArgumentException from
     * a callback that is already unregistered is caught and logged.
     */
    private fun releaseApModeNetworkRequest() {
        val callback = mApModeNetworkCallback ?: return
        mApModeNetworkCallback = null
        try {
            mConnectivityManager?.unregisterNetworkCallback(callback)
        } catch (e: IllegalArgumentException) {
            Timber.i("Network callback already released")
        }
        // The released callback gets no onLost, so the binding to its network is dropped here.
        unbindApModeNetwork()
    }

    /**
     * Logs the cellular and Wi-Fi status reported by NetworkUtility; nothing else depends on it.
     */
    private fun logNetworkStatus(context: Context?) {
        val isCellularConnected = NetworkUtility.isDeviceConnectedViaCellular(context)
        val isWifiConnected = NetworkUtility.isDeviceConnectedViaWifi(context)
        Timber.i( "isCellularConnected : $isCellularConnected  isWifiConnected : $isWifiConnected")
    }

    /**
     * The runtime version check makes the call a no-op below Q. Binding to null returns the
     * process to the default network.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    internal fun unbindApModeNetwork() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Timber.i("OS version is Android Q and above.. unbindApModeNetwork on network change..")
            this.mConnectivityManager?.bindProcessToNetwork(null)
        }
    }

    /**
     * Strips the quotes the platform adds, so "MyAp" becomes MyAp. With a null context or no
     * connection info the null is turned into the text "null" by toString.
     */
    fun getSSID(context: Context?): String {
        var ssid: String? = null
        val val_wifi: WifiManager? = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        val info = val_wifi?.connectionInfo
        ssid = info?.ssid?.replace("\"", "")

        ssid = ssid.toString()
        Timber.i(" SSID : $ssid")
        return ssid
    }

    /**
     * Fills the shared managers the private helpers need and starts a scan to refresh cached
     * results; a null context fails in the non-null casts.
     */
    fun init(context: Context?) {
        mWifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        mConnectivityManager = context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        mWifiManager?.startScan()
    }

    /**
     * The nullable cast lets a null context or a missing service yield false instead of throwing.
     */
    fun isWifiOn(context: Context?): Boolean {
        val wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        if (wifiManager?.isWifiEnabled == true) {
            return true;
        }
        return false
    }

    /**
     * Returns the same Intent instance built at initialisation on every call, so extras added by
     * one caller remain for later ones.
     */
    fun getWifiPanelIntent() = wifiPanelIntent
}
