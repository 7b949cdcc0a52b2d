/*
 * Collects the user's choice about automatic firmware downloads during post-login setup, then
 * saves it and moves on once file access permissions are settled. Skip and Enable both set a flag
 * and call checkStoragePermission. That method goes to continueToNextScreen at once when nothing
 * is missing, or later through onRequestPermissionsResult or onPermissionStatusUpdated.
 * continueToNextScreen writes the connection type and auto download flag to PreferencesManager and
 * logs an analytics event. showNextScreen then marks this setup step done, starts the background
 * download check with the application context and asks the hosting activity to continue. The two
 * check boxes are kept mutually exclusive and decide whether Enable is active.
 */
package com.dalvaza.installer.view.postloginsetup

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import com.dalvaza.installer.R
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkConstants
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.AbGatingManager
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

@AndroidEntryPoint
class AutoDownloadFragment : Hilt_AutoDownloadFragment(), CompoundButton.OnCheckedChangeListener,
PermissionUtility.PermissionStatusListener
{
   companion object {
      fun newInstance(): AutoDownloadFragment = AutoDownloadFragment()
   }

   // Records which button started the permission flow. continueToNextScreen reads it after the
   // permission result comes back, so it must be set before checkStoragePermission runs.
   private var isBtnEnableClicked = false

   override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
   ): View {
      return inflater.inflate(R.layout.fragment_auto_download, container, false)
   }

   // Continues whatever the grant results are, so a denied request still saves the choice and
   // leaves this screen.
   override fun onRequestPermissionsResult(
      requestCode: Int, permissions: Array<String>, grantResults: IntArray
   ) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults)
      continueToNextScreen()
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      Timber.i("AutoDownloadFragment", "Screen")
      view.findViewById<AppCompatButton>(R.id.btSkip).setOnClickListener {
         isBtnEnableClicked = false
         checkStoragePermission()
      }
      view.findViewById<AppCompatButton>(R.id.btEnable).setOnClickListener {
         isBtnEnableClicked = true
         checkStoragePermission()
      }
      view.findViewById<CheckBox>(R.id.cbEnableWifi).setOnCheckedChangeListener(this)
      view.findViewById<CheckBox>(R.id.cbEnableCellular).setOnCheckedChangeListener(this)
   }

   /**
    * Starts the firmware auto download on an IO coroutine when auto download is enabled,
    * a connection type is set, Wi-Fi is connected and the device is online.
    *
    * @param context [Context] Application context
    */
   private fun checkAndStartDownload(context: Context) {
      // Runs on its own IO scope that is not tied to the fragment lifecycle, so the check can
      // outlive the screen; this is why the caller passes the application context.
      CoroutineScope(Dispatchers.IO).launch {
         val preferencesManager = PreferencesManager.getInstance(context)
         val connectionType = preferencesManager?.getAutoDownloadConnectionType()
         // For example, NONE, which Skip stores, makes this false, so no download starts even on
         // Wi-Fi.
         val xAutoDownloadFlow =
            (connectionType == NetworkConstants.AutoDownloadPref.WIFI_CELLULAR || connectionType == NetworkConstants.AutoDownloadPref.WIFI_ONLY)
         val connManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
         val mWifi = connManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
         val isWifiConnected = mWifi != null && mWifi.isConnected
         // All three conditions must hold, so even the WIFI_CELLULAR setting starts a download
         // here only while Wi-Fi is connected.
         val downloadImage = xAutoDownloadFlow && isWifiConnected && NetworkUtility.isDeviceOnLine(context)
         // A null PreferencesManager counts as auto download being off.
         if ((preferencesManager?.isFirmwareAutoDownload ?: false) && downloadImage) {
            Timber.i("Login: Firmware Download Started...")
            AbGatingManager.getOrFetchABGatingFeatures(context) { _, _ ->
               // Proceeds with the profile check whatever the result of the feature fetch
               CoroutineScope(Dispatchers.IO).launch {
                  checkProfileAndDownload(context)
               }
            }
         }
      }
   }

   // Makes sure a profile and app config exist before the firmware check. When either
   // createInstance returns null, it fetches both and runs the check only if the fetch succeeds;
   // otherwise the check runs at once. A failed fetch ends without any further action.
   suspend fun checkProfileAndDownload(context: Context) {
      Timber.d( "checkProfileAndDownload called" )
      if (Profile.createInstance(context) == null || ITKAppConfig.createInstance(context) == null) {
         Timber.d( "checkProfileAndDownload fetching profile as profile or AppConfig is null" )
         DalvazaHelper.fetchProfileAndAppConfig(context) { isSuccess, _ ->
            Timber.d( "checkProfileAndDownload fetch profile done. isSuccess : $isSuccess" )
            if (isSuccess) {
               EnvoyFirmwareManager.newInstance(context).checkAndUpgradeFirmware()
            }
         }
      } else {
         EnvoyFirmwareManager.newInstance(context).checkAndUpgradeFirmware()
      }
   }

   private fun checkStoragePermission() {
      val permissionLists = PermissionUtility.checkFileAccessPermissions(
         requireContext()
      )
      // An empty list from checkFileAccessPermissions means no file access permission is missing.
      if (permissionLists.isEmpty()) {
         continueToNextScreen()
      } else {
         // File access permissions are missing. Request them from the OS.
         PermissionUtility.checkAndRequestFileReadWritePermissions(this, this)
      }
   }

   private fun continueToNextScreen() {
      // Through Enable, a checked Wi-Fi box maps to WIFI_ONLY, and any other state maps to
      // WIFI_CELLULAR. Skip stores NONE and turns auto download off. Both branches log and then
      // leave the screen.
      if (isBtnEnableClicked) {
         val isWifiEnabled = requireView().findViewById<CheckBox>(R.id.cbEnableWifi).isChecked
         val connType = if (isWifiEnabled) NetworkConstants.AutoDownloadPref.WIFI_ONLY else NetworkConstants.AutoDownloadPref.WIFI_CELLULAR
         val preferencesManager = PreferencesManager.getInstance(context)
         preferencesManager?.setAutoDownloadFrequency(connType)
         preferencesManager?.isFirmwareAutoDownload = true
         logEvent(false)
         showNextScreen()
      } else {
         val preferencesManager = PreferencesManager.getInstance(context)
         preferencesManager?.setAutoDownloadFrequency(NetworkConstants.AutoDownloadPref.NONE)
         preferencesManager?.isFirmwareAutoDownload = false
         logEvent(true)
         showNextScreen()
      }
   }

   // Reads the Wi-Fi box again, so the logged label matches the type that continueToNextScreen
   // stored.
   private fun logEvent(isSkipping : Boolean) {
      val bundle = Bundle()
      val logEventName = if(isSkipping) getString(R.string.skipped)
      else if(requireView().findViewById<CheckBox>(R.id.cbEnableWifi).isChecked) getString(R.string.auto_download_over_wifi) else
         getString(R.string.auto_download_over_wifi_and_cellular)
      bundle.putString("preference_type", logEventName)
      AnalyticsUtil.getInstance().logEvent(context, "auto_download_preference", bundle)
      Timber.i("AutoDownloadFragment",logEventName)
   }

   // Does further work only while attached to an activity, and calls launchNextActivity only when
   // the host is GeneralSetupActivity.
   private fun showNextScreen() {
      PreferencesManager.getInstance(context)?.setPermissionAndAutoDownload(true)
      val activity = activity
      if (activity != null) {
         // Starts the download check before navigating; the check then runs independently of
         // navigation.
         checkAndStartDownload(activity.applicationContext)
         if(activity is GeneralSetupActivity){
            activity.launchNextActivity()
         }
      }
   }

   // Checking or unchecking either box clears the other, so at most one is ever checked.
   override fun onCheckedChanged(
      buttonView: CompoundButton?, isChecked: Boolean
   ) {
      if (buttonView?.id == R.id.cbEnableWifi) {
         val etCellularCheck = requireView().findViewById<CheckBox>(R.id.cbEnableCellular)
         // Removes the listener while changing the other box, so this method is not re-entered for
         // that change.
         etCellularCheck.setOnCheckedChangeListener ( null )
         etCellularCheck.isChecked = false
         etCellularCheck.setOnCheckedChangeListener ( this )
      } else if (buttonView?.id == R.id.cbEnableCellular) {
         val etWifiCheck = requireView().findViewById<CheckBox>(R.id.cbEnableWifi)
         etWifiCheck.setOnCheckedChangeListener ( null )
         etWifiCheck.isChecked = false
         etWifiCheck.setOnCheckedChangeListener ( this )
      }
      // Enable is active only while one box is checked; unchecking the only checked box disables
      // it again.
      requireView().findViewById<AppCompatButton>(R.id.btEnable).isEnabled =
         requireView().findViewById<CheckBox>(R.id.cbEnableWifi).isChecked || requireView().findViewById<CheckBox>(
            R.id.cbEnableCellular
         ).isChecked
   }

   override fun onPermissionStatusUpdated(
      isPermissionGranted: Boolean, isPermissionSkipped: Boolean
   ) {
      // Only a granted result continues from this callback.
      if (isPermissionGranted) {
         // Continue to show next screen
         continueToNextScreen()
      }
   }
}
