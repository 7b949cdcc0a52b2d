/*
 * Serves as the shared base for the app's screens. In onCreate it caps the font scale, applies a
 * secure window flag when a developer preference asks for it, registers a Wi-Fi/cellular network
 * callback and schedules a periodic unique sync job. Network events arrive off the main thread.
 * The callback resets the API client helpers when a network becomes available, clears the
 * provisioned envoy when a network is lost, and reports the freshly checked online state to
 * subclasses on the UI thread. onResume records the activity as the application's currentContext
 * and onDestroy clears it again. Screens other than the splash check Entrez token expiry on each
 * pause and resume.
 */
package com.dalvaza.installer.view.base

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequest
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest

import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.EntrezAuthApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.analytics.GoogleAnalyticsLogger
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.logging.LogUtils
import com.dalvaza.installer.utils.service.EntrezTokenManager
import com.dalvaza.installer.utils.service.SyncAllUpdatedSitesAtOnce
import com.dalvaza.installer.view.splash.SplashScreenActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

import java.util.concurrent.TimeUnit

/**
 * Subclasses react to network and GPS changes by overriding the open hooks below; the base class
 * calls them itself.
 */
abstract class BaseActivity : AppCompatActivity() {

  /**
   * Kept so onDestroy can unregister the same instance; it is null before onCreate and after
   * onDestroy.
   */
  private var networkCallback: NetworkCallback? = null
  /**
   * Lets showSelroBexDialog skip creating a second dialog while one is already on screen.
   */
  private var apModeAlert: AlertDialog? = null
  private var connectivityManager: ConnectivityManager? = null
  /**
   * Starts true and becomes false once showLocationDisabledAlert shows its dialog, so later
   * onResume calls pass false to onGpsStatus.
   */
  private var showLocationAlert = true
  /**
   * Set by the first back press on a root screen and cleared after a delay by
   * resetDoubleBackPress.
   */
  private var doubleBackToExitPressedOnce = false

  /**
   * Runs on the main thread. isConnected comes from NetworkUtility's own check rather than from
   * the event, and tag names the callback that fired.
   */
  open fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    // empty impl
  }

  /**
   * Called from onResume with the current GPS state and showLocationAlert.
   */
  open fun onGpsStatus(gpsStatus: Boolean, showAlert: Boolean) {
    // empty impl
  }

  /**
   * Called from onAvailable before onConnectivityChange, so the four helpers are already reset
   * when subclasses are told about the new network.
   */
  fun resetApiClients() {
    Timber.i("#apiPerformanceLog: | Resetting api clients")
    OAuthApiClientHelper.reset()
    OAuth2ApiClientHelper.reset()
    OAuth2ApiClientKtxHelper.reset()
    EntrezAuthApiClientHelper.reset()
  }

  private fun setUpNetworkChangeListener() {
    networkCallback = object : NetworkCallback() {
      // Runs on a ConnectivityManager thread, so the client reset happens there and UI work is
      // posted through runOnUiThread.
      override fun onAvailable(network: Network) {
        super.onAvailable(network)
        LogUtils.logNetworkDetails(applicationContext)

        // Skips all work while the activity is closing, since the callback stays registered until
        // onDestroy.
        if (!isFinishing) {
          resetApiClients()
          runOnUiThread {
            val isOnline = NetworkUtility.isDeviceOnLine(applicationContext)
            Timber.i("#envoynetworkinfo: network connectivity changed from onAvailable()")
            onConnectivityChange(isOnline, NetworkCallbackState.AVAILABLE)
            // Uses ExistingWorkPolicy.KEEP, so repeated onAvailable events do not queue duplicates
            // while a run is pending.
            syncAllUpdatedSitesAtOnce()
            val isGPSEnabled = Utility.isGPSEnabled(this@BaseActivity)
            if (!isGPSEnabled) {
              // A missing GPS only produces a toast here; the dialog path goes through
              // onGpsStatus.
              Utility.showToast(this@BaseActivity, getString(R.string.location_turned_off_alert))
            }
          }
        }
      }

      override fun onLost(network: Network) {
        super.onLost(network)
        LogUtils.logNetworkDetails(applicationContext)

        if (!isFinishing) {
          runOnUiThread {
            // The stored provisioned envoy is cleared before the hook runs, so subclasses already
            // see it unset.
            PreferencesManager.getInstance(this@BaseActivity)?.setProvisionedEnvoy(null)
            val isOnline = NetworkUtility.isDeviceOnLine(applicationContext)
            Timber.i("#envoynetworkinfo: network connectivity changed from onLost()")
            onConnectivityChange(isOnline, NetworkCallbackState.LOST)
          }
        }
      }

      override fun onUnavailable() {
        super.onUnavailable()
        LogUtils.logNetworkDetails(applicationContext)

        if (!isFinishing) {
          runOnUiThread {
            // Same handling as onLost, reported with the UNAVAILABLE tag.
            PreferencesManager.getInstance(this@BaseActivity)?.setProvisionedEnvoy(null)
            val isOnline = NetworkUtility.isDeviceOnLine(applicationContext)
            Timber.i("#envoynetworkinfo: network connectivity changed from onUnavailable()")
            onConnectivityChange(isOnline, NetworkCallbackState.UNAVAILABLE)
          }
        }
      }
    }
    // Transport types in a request are alternatives, so a network with either Wi-Fi or cellular
    // matches.
    val networkRequest = NetworkRequest.Builder()
      .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
      .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
      .build()
    connectivityManager =
      applicationContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
    // Registration throws once the app exceeds the system limit on callbacks. The error is only
    // logged, and networkCallback stays non-null for onDestroy.
    try {
      networkCallback?.let { connectivityManager?.registerNetworkCallback(networkRequest, it) }
    } catch (ex: Exception) {
      Timber.e("Trying to add more than 100 network callbacks")
    }
  }

  private fun setUpScreenShotProtection() {
    val prefs = DevPreferencesManager.getInstance(this)
    // A null preferences manager or a false flag leaves the window flags unchanged.
    if (prefs?.enableScreenShotProtection == true) {
      window?.setFlags(
        WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE
      )
    }
  }

  /**
   * Public so screens can ask for a one-time sync; it needs a connected network before WorkManager
   * runs it.
   */
  fun syncAllUpdatedSitesAtOnce() {
    this.let {
      val constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
      val syncAllSitesAtOnceWorkRequest: WorkRequest =
        OneTimeWorkRequestBuilder<SyncAllUpdatedSitesAtOnce>()
          .setConstraints(constraints)
          .build()
      WorkManager.getInstance(it)
        .enqueueUniqueWork(
          "TAG_SYNC_ALL_SITES_AT_ONCE",
          ExistingWorkPolicy.KEEP,
          syncAllSitesAtOnceWorkRequest as OneTimeWorkRequest
        )
    }
  }

  /**
   * Runs every 15 minutes on a connected network. onCreate of each screen calls this, and KEEP
   * leaves an existing schedule untouched instead of restarting it. The unique name differs from
   * the one-time job's, so the two never replace each other.
   */
  private fun syncAllUpdatedSitesAtOncePeriodically() {
    this.let {
      val constraints =
        Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
      val syncAllSitesAtOnceWorkRequest: PeriodicWorkRequest =
        PeriodicWorkRequestBuilder<SyncAllUpdatedSitesAtOnce>(15, TimeUnit.MINUTES)
          .setConstraints(constraints)
          .build()
      WorkManager.getInstance(it)
        .enqueueUniquePeriodicWork(
          "TAG_SYNC_ALL_SITES_AT_ONCE_PERIODIC",
          ExistingPeriodicWorkPolicy.KEEP,
          syncAllSitesAtOnceWorkRequest
        )
    }
  }

  /**
   * Only enlarged text is undone. For example, fontScale 1.3 becomes 1.0 and scaledDensity becomes
   * density × 1.0, so density 2.75 gives 2.75. A fontScale of 0.85 is left as is. The passed
   * configuration is changed in place.
   */
  open fun adjustFontScale(configuration: Configuration) {
    if (configuration.fontScale > 1.0f) {
      // Restore default size
      configuration.fontScale = 1.0f
      val metrics = this.resources.displayMetrics
      val wm = this.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
      wm?.defaultDisplay?.getMetrics(metrics)
      metrics.scaledDensity = configuration.fontScale * metrics.density
      baseContext.resources.updateConfiguration(configuration, metrics)
    }
  }

  override fun attachBaseContext(base: Context?) {
    // attachBaseContext runs before onCreate, and onCreate applies the adjustment again.
    super.attachBaseContext(base)
    // To avoid increasing font size on user side
    adjustFontScale(resources.configuration)
  }

  fun logEvent(
    event: String,
    bundle: Bundle
  ) {
    // Uses applicationContext so the analytics call does not hold this activity.
    AnalyticsUtil.getInstance().logEvent(applicationContext, event, bundle)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    Timber.i("#apiPerformanceLog: | ${javaClass.simpleName} onCreate called")

    // To avoid increasing font size on user side
    adjustFontScale(resources.configuration)
    setUpScreenShotProtection()
    setUpNetworkChangeListener()
    // Each new screen calls this; with KEEP the call has no effect once the job is scheduled.
    syncAllUpdatedSitesAtOncePeriodically()
  }

  override fun onDestroy() {
    super.onDestroy()
    Timber.i("#apiPerformanceLog: | ${javaClass.simpleName} onDestroy called")
    val prefs = PreferencesManager.getInstance(this)
    // Logs the firmware download event only while preferences report it as not yet sent.
    if (prefs != null && !prefs.isGAEventSentForFirmwareDownloadSuccess()) {
      GoogleAnalyticsLogger.instance.logFirmwareDownloadSuccessEventToGA(applicationContext)
    }

    try {
      networkCallback?.let {
        this.connectivityManager?.unregisterNetworkCallback(it)
      }
      networkCallback = null
      connectivityManager = null
      // Clearing context if activity being destroyed is current context
      with(application as? ITKApplication) {
        if (this?.currentContext == this@BaseActivity) {
          (application as? ITKApplication)?.currentContext = null
        }
      }
    } catch (e: Exception) {
      Timber.i("Failed to unregisterNetworkCallback")
    }

  }

  override fun onPause() {
    super.onPause()
    Timber.i("#apiPerformanceLog: | ${javaClass.simpleName} onPause called")
    // The splash screen skips the token check.
    if (this is SplashScreenActivity) {
      return
    }
    // Runs on Dispatchers.IO inside lifecycleScope, so the check is cancelled if the activity is
    // destroyed.
    lifecycleScope.launch(Dispatchers.IO) { checkTokenExpiryEntrez() }
  }

  override fun onResume() {
    super.onResume()
    Timber.i("#apiPerformanceLog: | ${javaClass.simpleName} onResume called")

    with(application as? ITKApplication) {
      // Paired with the conditional clear in onDestroy.
      this?.currentContext = this@BaseActivity
    }
    onGpsStatus(Utility.isGPSEnabled(this), showLocationAlert)
    if (this is SplashScreenActivity) {
      return
    }
    lifecycleScope.launch(Dispatchers.IO) { checkTokenExpiryEntrez() }
  }

  override fun onStart() {
    super.onStart()
    Timber.i("#apiPerformanceLog: | ${javaClass.simpleName} onStart called")
  }

  override fun onStop() {
    super.onStop()
    Timber.i("#apiPerformanceLog: | ${javaClass.simpleName} onStop called")
  }

  @SuppressLint("SetTextI18n")
  fun showSelroBexDialog(message: String) {
    try {
      // Returns at once while an earlier dialog is still showing.
      if (apModeAlert != null && apModeAlert?.isShowing == true) {
        return
      }

      val builder = AlertDialog.Builder(this)
      val inflater = layoutInflater
      val dialogView = inflater.inflate(R.layout.layout_envoy_connectivty_dialog, null)

      val txtViewMessage = dialogView.findViewById<TextView>(R.id.mtext_dialog_message)
      txtViewMessage.text =
        "$message\n\n${getString(R.string.make_sure_cellular_data_turned_off_and_gps_is_on)}"

      builder.setView(dialogView)

      // The button only logs the message and dismisses the dialog.
      builder.setPositiveButton(R.string.ok_got_it) { dialogInterface, which ->
        onEnvoyDialogButton(message, dialogInterface, which)
      }

      apModeAlert = builder.create()
      apModeAlert?.show()
      ActivationLogUtils.logInfoPopupEvent(
        this,
        getString(R.string.connect_to_envoy),
        message
      )
    } catch (e: Exception) {
      Timber.e("Exception : ${e.localizedMessage}")
    }
  }

  fun showLocationDisabledAlert(showAlert: Boolean) {
    if (showAlert) {
      // Cleared before showing, so later resumes of this instance report showAlert as false.
      showLocationAlert = false
      DialogUtils.showBasicYesNoDialog(
        this@BaseActivity,
        false,
        0,
        null,
        0,
        null,
        getString(R.string.location_turned_off_alert),
        null,
        getString(R.string.ok_got_it),
        getString(R.string.cancel)
      )
    }
  }

  private fun onEnvoyDialogButton(message: String, dialogInterface: DialogInterface, which: Int) {
    Timber.i(message)
    dialogInterface.dismiss()
  }

  fun verifyBackPress(fragmentManager: FragmentManager? = null) {
    val fragManager = fragmentManager ?: supportFragmentManager
    // Only when exactly one fragment is present does back need two presses. The first press sets
    // the flag and shows a toast, and a second press within SECONDS_2 leaves the screen. Zero or
    // several fragments go straight to super.onBackPressed.
    if (fragManager.fragments.size == 1) {
      if (doubleBackToExitPressedOnce) {
        super.onBackPressed()
      } else {
        this.doubleBackToExitPressedOnce = true
        Utility.showToast(this, getString(R.string.please_click_back_again_to_exit))
        // The runnable is posted to the main looper and keeps a reference to this activity until
        // it runs.
        Handler(Looper.getMainLooper()).postDelayed({ resetDoubleBackPress(this) }, Constants.TimeConstants.SECONDS_2)
      }
    } else {
      super.onBackPressed()
    }
  }

  fun resetDoubleBackPress(activity: BaseActivity) {
    // Writes the flag of the activity passed in, which may differ from the receiver.
    activity.doubleBackToExitPressedOnce = false
  }

  /**
   * Shows on the ribbon whether the phone is connected to the envoy; its visibility stays with the
   * caller.
   */
  open fun updateEnvoyStatusRibbon(ribbon: TextView?, isConnected: Boolean) {
    // Sets only the ribbon's text and colour; a null ribbon is ignored.
    ribbon?.text = getString(if (isConnected) R.string.connected_to_envoy else R.string.not_connected_to_envoy)
    ribbon?.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this,
      if (isConnected) R.color.deep_sky_blue else R.color.dusty_orange))
  }

  // Checks the expiry of all Entrez tokens
  private suspend fun checkTokenExpiryEntrez() {
    // Called from onPause and onResume on Dispatchers.IO.
    EntrezTokenManager.checkExpiryForAllTokens(applicationContext)
  }
}
