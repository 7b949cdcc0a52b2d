/*
 * Runs the app's splash screen: it shows a splash fragment and, on every resume, starts a remote
 * config fetch and an in-app update check in parallel on the IO dispatcher. Each update listener
 * callback ends in navigateToNextScreen, which posts this activity's own run() to a main-thread
 * handler after a delay. onPause cancels that post, so navigation happens only while the screen
 * stays in front. run() first checks whether the device is rooted and may require two dialog
 * confirmations. It then either adds the walkthrough fragment or opens the main or login screen.
 */
package com.dalvaza.installer.view.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.utils.AppUpdateUtil
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.analytics.GoogleAnalyticsLogger
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.login.LoginActivity
import com.google.firebase.crashlytics.internal.common.CommonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The activity is its own Runnable, so removeCallbacks(this) cancels exactly the navigation post
 * made by navigateToNextScreen.
 */
class SplashScreenActivity : BaseActivity(), Runnable {
  /**
   * Set in onCreate on the main looper, so run() executes on the UI thread, where dialogs and
   * fragment transactions are allowed.
   */
  private lateinit var splashHandler: Handler

  /**
   * Captured when the instance is constructed; navigateToOtherScreen logs the milliseconds elapsed
   * since then.
   */
  private val startTime = System.currentTimeMillis()

  private fun addWalkThroughFragment() {
    val fragment = Utility.retrieveOrCreateFragment(this, WalkThroughFragment.newInstance())
    Utility.addFragment(this, fragment, R.id.root_view, 0, 0, false, false)
  }

  private fun fetchFirebaseStartUpdate() {
    Timber.d("fetchFirebaseStartUpdate starts..")
    // Both async children run concurrently, and awaiting both keeps the parent alive until each
    // finishes; lifecycleScope cancels them if the activity is destroyed.
    lifecycleScope.launch(Dispatchers.IO) {
      val fetchConfigJob = async { DalvazaHelper.fetchITKAppConfig(this@SplashScreenActivity) }
      val checkAppUpdateJob =
          async { AppUpdateUtil.checkInAppUpdate(this@SplashScreenActivity, appUpdateListener) }
      fetchConfigJob.await()
      checkAppUpdateJob.await()
    }
  }

  /**
   * All four outcomes, including startAppUpdate for either update type, lead to the same delayed
   * navigation.
   */
  val appUpdateListener = object : AppUpdateUtil.AppUpdateListener {
    override fun startAppUpdate(isImmediateUpdate: Boolean) {
      navigateToNextScreen()
    }

    override fun appAlreadyUptoDate() {
      navigateToNextScreen()

    }

    override fun appUpdateLater() {
      navigateToNextScreen()
    }

    override fun appUpdateInfoNotAvailable() {
      navigateToNextScreen()
    }

  }

  /** Dismisses the splash screen after a fixed one-second delay. */
  fun navigateToNextScreen() {
    try {
      Timber.i("Navigate To Next Screen starts..")
      AppUpdateUtil.unregisterAppUpdateListener()
      // The pending run() survives only if onPause does not fire before the delay ends.
      splashHandler.postDelayed(this, Constants.TimeConstants.SECONDS_1)
    } catch (exception: Exception) {
      Timber.e(exception.localizedMessage)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    Timber.i(" App Update onActivityResult - %s", resultCode)

    // 1 is the in-app update failure result
    if (resultCode != RESULT_OK || resultCode == RESULT_CANCELED || resultCode == 1) {
      when (requestCode) {
        4244 -> {
          Timber.i("Flexible App Update Failed or canceled")
          navigateToNextScreen()
        }
        // Instead of navigating, this repeats the config fetch and update check.
        1867 -> {
          Timber.i("Immediate App Update Failed or canceled")
          fetchFirebaseStartUpdate()
        }
        else -> { }
      }
    }

  }

  private fun navigateToOtherScreen() {
    GoogleAnalyticsLogger.getInstance().logEvent(
        this, "itk_splash_screen_time", System.currentTimeMillis() - startTime)
    val preferencesManager = PreferencesManager.getInstance(applicationContext)
    // When the preferences manager is null, the walkthrough is skipped and launchNextActivity
    // decides the destination.
    if (preferencesManager != null && !preferencesManager.splashScreenCompleted()) {
      // if splash screen is not completed add walkThrough fragment
      addWalkThroughFragment()
    } else {
      launchNextActivity()
    }
  }

  fun launchNextActivity() {
    val preferencesManager = PreferencesManager.getInstance(applicationContext)
    // A null preferences manager is treated as logged out, so LoginActivity opens; finish() keeps
    // the splash screen out of the back stack.
    val intent = if (preferencesManager != null && preferencesManager.isLoggedIn) Intent(
        this,
        MainActivity::class.java
      ) else Intent(
        this,
        LoginActivity::class.java
      )
    startActivity(intent)
    finish()
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)
    Utility.addFragment(
        this,
        Utility.retrieveOrCreateFragment(this, SplashScreenFragment.newInstance()),
        R.id.root_view,
        0,
        0,
        false,
        false
    )
    splashHandler = Handler(Looper.getMainLooper())
    // The observer is bound to this activity's lifecycle; only a true value restarts the fetch,
    // and null or false is ignored.
    AppUpdateUtil.isMainActivityDestroyed.observe(this) { isAppUpdateFlagChanged ->
      if (isAppUpdateFlagChanged == true) {
        fetchFirebaseStartUpdate()
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // Leaving the screen drops the pending navigation; onResume restarts the whole check.
    splashHandler.removeCallbacks(this)
    AppUpdateUtil.unregisterAppUpdateListener()
  }

  override fun onResume() {
    super.onResume()
    // Clears any earlier post so a resume never leaves two navigations queued.
    splashHandler.removeCallbacks(this)
    fetchFirebaseStartUpdate()
  }

  override fun run() {
    val preferencesManager = PreferencesManager.getInstance(this)
    val deviceRoot = CommonUtils.isRooted()

    if (deviceRoot) {
      // Logged on every run on a rooted device, whether or not terms were already accepted.
      AnalyticsUtil.getInstance().logEvent(this, "is_jailbroken_device", null)
    }

    /*
     * NOTE: If device is rooted and the user has not agreed to the root user terms yet,
     * show a dialog to confirm them before navigating to other screens.
     * */
    if (deviceRoot && (preferencesManager != null && !preferencesManager.isAgreedToRootUserTerms)) {
      val rootUserAlert = DialogUtils.getRootUserAlert()
      // If an alert is already showing, this run does nothing further, so dialogs never stack.
      if (rootUserAlert == null || !rootUserAlert.isShowing) {
        Timber.i("Device is rooted..")
        if (!isFinishing) {
          //Show alert dialog
          DialogUtils.showRootUserAlert(
              this,
              getString(R.string.rooted_message_one),
              { _, _ -> finish() },
              { _, _ ->
                preferencesManager.saveRootUserTimeStamp(System.currentTimeMillis())
                // Proceeding past the first dialog only saves a timestamp; only accepting this
                // second one saves the agreed status and navigates, and Exit on either dialog
                // finishes the activity.
                DialogUtils.showRootUserAlert(
                    this,
                    getString(R.string.rooted_message_two),
                    { _, _ -> finish() },
                    { _, _ ->
                      Timber.i("Device is rooted: Agreed to root user terms..")
                      // Save root status and time stamp as Yes.
                      preferencesManager.saveRootUserTimeStamp(System.currentTimeMillis())
                      preferencesManager.saveRootUserStatus(true)
                      navigateToOtherScreen()
                    },
                    getString(R.string.exit),
                    getString(R.string.i_agree)
                )
              },
              getString(R.string.exit),
              getString(R.string.proceed)
          )
        }
      }

    } else {
      navigateToOtherScreen()
    }
  }


  /**
   * Connectivity changes are ignored on this screen.
   */
  override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

  }
}
