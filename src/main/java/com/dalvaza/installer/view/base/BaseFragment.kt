/*
 * Provides an abstract base for the app's screens that ties lifecycle logging, local broadcasts,
 * fragment results and shared dialogs together. Lifecycle callbacks drive two local broadcast
 * receivers: the system-status receiver lives from onResume to onPause, and the ESS retry receiver
 * lives from onStart to onStop. Status broadcasts reach subclasses only through the onApiRequest
 * and onApiResponse hooks. Visibility reaches them through doWhenVisible and
 * handleVisibilityChange, where the first visibility after onCreate is skipped. Results pass
 * between fragments through the parent's child fragment manager, so sender and listener must share
 * the same parent.
 */
package com.dalvaza.installer.view.base

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkManager

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.ApiPrefLoggingConstant
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.SelroBexUIUtil
import com.dalvaza.installer.utils.EnvoyHelper
import com.dalvaza.installer.utils.EssUpdateWorkManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.analytics.GoogleAnalyticsLogger
import com.dalvaza.installer.utils.listeners.FragmentVisibleListener
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.menu.WebViewFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment

import timber.log.Timber

abstract class BaseFragment : Fragment(), FragmentVisibleListener {
    /**
     * Keeps the last Envoy connectivity dialog so showSelroBexDialog can refuse to open a second
     * one while this one is still showing.
     */
    private var apModeAlert: AlertDialog? = null
    /**
     * Set in onCreate and cleared by the next doWhenVisible, so that first visibility call does
     * not run handleVisibilityChange.
     */
    private var isOnCreateCalled = false

    private val apiCallbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            try {
                // Every action other than the started one is reported to onApiResponse as
                // SITE_STATUS. That covers the finished broadcast and, when gated on,
                // REFRESH_ENCHARGE_ARRAY. Exceptions thrown by subclass hooks are logged here, not
                // propagated.
                when (intent?.action) {
                    "FETCH_SYSTEM_STATUS_STARTED" -> onApiRequest(SiteDataManager.ApiRequest.SITE_STATUS)
                    else -> onApiResponse(SiteDataManager.ApiRequest.SITE_STATUS)
                }
            } catch (e: Exception) {
                Timber.i(e.toString())
            }
        }
    }

    private val essCallbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.i("Ess Callback Broacast Receiver - Retry the ESS update operation after 30 sec..")
            // Passes afterDelay = true, so the retry waits Constants.TimeConstants.SECONDS_30 and
            // targets the Envoy serial stored in SiteDataManager.
            updateEssIfRequired(context, true, connectedEnvoySN = SiteDataManager.getInstance().apModeEnvoySN)
        }
    }

    private fun registerApiCallback() {
        // Registers nothing when the fragment has no context, for example when it is detached.
        context?.let { context ->
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(apiCallbackReceiver, IntentFilter().apply {
                    addAction("FETCH_SYSTEM_STATUS_STARTED")
                    addAction("FETCH_SYSTEM_STATUS_FINISHED")
                })

            // Registers the same receiver a second time with another filter. A single
            // unregisterReceiver call in unregisterApiCallback removes both registrations.
            if (AbGatingManager.isAbGatedFor(context, "ITK_Show_Encharge_Array")) {
                LocalBroadcastManager.getInstance(context)
                    .registerReceiver(
                        apiCallbackReceiver,
                        IntentFilter("REFRESH_ENCHARGE_ARRAY")
                    )
            }
        }
    }

    private fun registerEssUpdateRestartCallback(){
        context?.let { context->
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(essCallbackReceiver,IntentFilter("RETRY_ESS_UPDATE"))
        }
    }

    /**
     * No-op by default; apiCallbackReceiver calls it while the fragment is resumed.
     */
    open fun onApiRequest(startedApiRequest: SiteDataManager.ApiRequest) {
    }

    open fun onApiResponse(completedApiRequest: SiteDataManager.ApiRequest) {
    }

    open fun onBackPressed(): Boolean {
        return true
    }

    open fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    open fun onTransition(to: Fragment) {
    }

    /**
     * Listens on the parent's child fragment manager, the same one sendBackResult writes to. The
     * listener is bound to viewLifecycleOwner, so call this only once the view exists. Nothing is
     * registered when there is no parent fragment.
     */
    fun onFragmentResultListener(key: String, block: (Bundle) -> Unit) {
        parentFragment?.childFragmentManager?.setFragmentResultListener(
            key,
            viewLifecycleOwner
        ) { resultKey, bundle ->
            if (resultKey == key) {
                block.invoke(bundle)
            }
        }
    }

    /**
     * Sends an empty bundle unless one is given, and does nothing when there is no parent
     * fragment.
     */
    fun sendBackResult(key: String, bundle: Bundle = bundleOf()) {
        parentFragment?.childFragmentManager?.setFragmentResult(key, bundle)
    }

    private fun unregisterApiCallback() {
        // Any failure while unregistering is only logged.
        try {
            context?.let {
                LocalBroadcastManager.getInstance(it).unregisterReceiver(apiCallbackReceiver)
            }
        } catch (e: Exception) {
            Timber.i(e.toString())
        }
    }

    private fun unregisterEssUpdateRestartCallback(){
        try {
            context?.let {
                LocalBroadcastManager.getInstance(it).unregisterReceiver(essCallbackReceiver)
            }
        }catch (e:Exception){
            Timber.i(e.toString())
        }
    }

    /**
     * Does nothing unless the host activity is MainActivity; the web view is added under the MENU
     * tab.
     */
    fun addWebViewFragment(url: String) {
        context?.let {
            (activity as? MainActivity)?.addFragment(
                WebViewFragment.newInstance(
                    url
                ),
                true,
                true,
                MainActivity.Tab.MENU
            )
        }
    }

    /**
     * Every screen except SystemStatusFragment stops the Envoy reboot timer; the check compares
     * simple class names. Example: onCreate, then doWhenVisible (only clears the flag), then
     * doWhenVisible again (calls handleVisibilityChange).
     */
    open fun doWhenVisible() {
        if (javaClass.simpleName != SystemStatusFragment::class.java.simpleName)
            SelroBexUIUtil.stopEnvoyRebootTimer()

        if (isOnCreateCalled) {
            isOnCreateCalled = false
        } else {
            handleVisibilityChange()
        }
    }

    /**
     * Inside MainActivity, asks the active tab's fragment whether this one is on top. Elsewhere,
     * checks that this fragment is the last one in its parent manager's list. A fragment that is
     * not added returns false.
     */
    fun isFragmentOnTop() =
        if (activity is MainActivity)
            (activity as? MainActivity)?.let {
                it.getActiveTab()?.fragment?.isFragmentOnTop(this) == true
            } ?: false
        else
            if (isAdded)
                parentFragmentManager.fragments.lastOrNull() == this
            else false


    fun logEvent(event: String, bundle: Bundle) {
        AnalyticsUtil.getInstance().logEvent(context, event, bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivationLogUtils.logScreenStartExitEvent(context, this)
        // Logs the mapped screen name, falling back to the class's simple name when the map has no
        // entry; the other lifecycle logs use the same scheme.
        Timber.i(
            "#apiPerformanceLog: | " + ApiPrefLoggingConstant.screenToClassNameMap.getOrDefault(
                this.javaClass.simpleName,
                this.javaClass.simpleName
            ) + " onCreate called"
        )
        // Logs the generator meter flag on entry; onDestroy logs it again on exit, so the two can
        // be compared.
        val site = SiteDataManager.getInstance().site
        val isGeneratorMeterEnabledAtEntry = site?.isGeneratorMeterEnabled
        Timber.i("Entering Screen -> SiteDataManager : $isGeneratorMeterEnabledAtEntry")
        isOnCreateCalled = true
    }

    override fun onDestroy() {
        super.onDestroy()

        ActivationLogUtils.logScreenStartExitEvent(context, this, true)
        Timber.i(
            "#apiPerformanceLog: | " + ApiPrefLoggingConstant.screenToClassNameMap.getOrDefault(
                this.javaClass.simpleName,
                this.javaClass.simpleName
            ) + " onDestroy called"
        )
        val site = SiteDataManager.getInstance().site
        val isGeneratorMeterEnabledAtExit = site?.isGeneratorMeterEnabled
        Timber.i("Exiting Screen -> SiteDataManager : $isGeneratorMeterEnabledAtExit")
    }


    override fun onPause() {
        super.onPause()
        Timber.i(
            "#apiPerformanceLog: | " + ApiPrefLoggingConstant.screenToClassNameMap.getOrDefault(
                this.javaClass.simpleName,
                this.javaClass.simpleName
            ) + " onPause called"
        )
        // Hides the keyboard only when the focused view is an edit text, then drops the status
        // receiver that onResume registered.
        try {
            activity?.currentFocus?.let {
                if (it is EditText || it is AppCompatEditText)
                    Utility.hideKeyboard(it)
            }
            unregisterApiCallback()
        } catch (e: Exception) {
            Timber.i(e.toString())
        }
    }

    override fun onResume() {
        Timber.i(
            "#apiPerformanceLog: | " + ApiPrefLoggingConstant.screenToClassNameMap.getOrDefault(
                this.javaClass.simpleName,
                this.javaClass.simpleName
            ) + " onResume called"
        )
        super.onResume()

        // Registered after super.onResume, so status broadcasts reach only resumed fragments.
        registerApiCallback()

        GoogleAnalyticsLogger.instance.logEventForScreenView(requireContext(), this::class.java.simpleName);
    }

    override fun onStart() {
        super.onStart()
        Timber.i(
            "#apiPerformanceLog: | " + ApiPrefLoggingConstant.screenToClassNameMap.getOrDefault(
                this.javaClass.simpleName,
                this.javaClass.simpleName
            ) + " onStart called"
        )
        // The ESS retry receiver stays registered from onStart to onStop, which is longer than the
        // status receiver.
        registerEssUpdateRestartCallback()
    }

    override fun onStop() {
        super.onStop()
        Timber.i(
            "#apiPerformanceLog: | " + ApiPrefLoggingConstant.screenToClassNameMap.getOrDefault(
                this.javaClass.simpleName,
                this.javaClass.simpleName
            ) + " onStop called"
        )
        unregisterEssUpdateRestartCallback()
    }



    @SuppressLint("SetTextI18n")
    fun showSelroBexDialog(
        message: String,
        canAppendText: Boolean = true,
        isIntegratorGateway: Boolean = false
    ) {
        try {
            // Returns early so repeated calls while the dialog is open do not stack dialogs.
            if (apModeAlert != null && apModeAlert!!.isShowing)
                return

            val alertDialogBuilder = AlertDialog.Builder(context)
            val inflater = layoutInflater
            val dialogView = inflater.inflate(R.layout.layout_envoy_connectivty_dialog, null)

            val tvTitle = dialogView.findViewById<AppCompatTextView>(R.id.tvTitle)
            val tvMessage = dialogView.findViewById<TextView>(R.id.tvMessage)

            if (isIntegratorGateway) {
                tvTitle.text = getString(R.string.connect_to_integrator_gateway)
            }

            // For example, message "X" with canAppendText true becomes "X", a blank line, then the
            // cellular-data/GPS hint; with false it stays "X".
            tvMessage.text =
                message + if (canAppendText) "\n\n" + getString(R.string.make_sure_cellular_data_turned_off_and_gps_is_on) else ""

            alertDialogBuilder.setView(dialogView)
            alertDialogBuilder.setPositiveButton(
                R.string.ok_got_it
            ) { di, _ ->
                Timber.i(message)
                di.dismiss()
            }

            apModeAlert = alertDialogBuilder.create()
            apModeAlert?.show()

            // Logs the popup using the connect_to_envoy string as its title.
            ActivationLogUtils.logInfoPopupEvent(
                context, getString(R.string.connect_to_envoy), message
            )

        } catch (e: Exception) {
            // Any failure while building or showing the dialog is logged, and no dialog appears.
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }




    /**
     * The default title and message are resolved with getString when the call is made, so the
     * fragment must be attached. Confirming pops the HOME tab's child back stack, whichever tab
     * this fragment is in. An IllegalStateException from that pop is ignored. Declining does
     * nothing here.
     */
    open fun showForceCloseAlert(
        log: String,
        title: String = getString(R.string.confirm),
        message: String = getString(R.string.exit_confirmation)
    ) {
        activity?.let { activity ->
            DialogUtils.showBasicYesNoDialog(
                context = this.activity,
                title = title,
                message = message,
                btnYesText = activity.getString(R.string.yes),
                btnNoText = activity.getString(R.string.no),
                okCallback = {
                    Timber.i(log)
                    try {
                        MainActivity.Tab.HOME.fragment?.childFragmentManager?.popBackStack()
                    } catch (e: IllegalStateException) {
                    }
                }
            )
        }
    }

    /**
     * Returns without work when there is no context or the phone is not on the Envoy's AP mode.
     * With afterDelay, the update is posted to the main looper after SECONDS_30. AP mode is not
     * checked again when the posted block runs.
     */
    open fun updateEssIfRequired(
        context: Context?,
        afterDelay: Boolean = false,
        forceUpdate: Boolean = false,
        connectedEnvoySN: String?
    ) {
        if (context == null) return
        if (!EnvoyHelper.isConnectedViaAPMode(context)) {
            Timber.i("AP mode is not connected - Do not check updateEssIfRequired..")
            return
        }


        if (afterDelay) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                EssUpdateWorkManager.updateEssIfRequired(
                    context,
                    this,
                    WorkManager.getInstance(context),
                    forceUpdate,
                    connectedEnvoySN
                )
            }, Constants.TimeConstants.SECONDS_30) // 30s
        } else {
            EssUpdateWorkManager.updateEssIfRequired(
                context,
                this,
                WorkManager.getInstance(context),
                forceUpdate,
                connectedEnvoySN
            )
        }
    }

    /**
     * By default only logs; subclasses override it to react when they become visible again after
     * creation.
     */
    open fun handleVisibilityChange() {
        Timber.i(ApiPrefLoggingConstant.screenToClassNameMap.getOrDefault(
            this.javaClass.simpleName,
            this.javaClass.simpleName
        ) + " handleVisibilityChange called")
    }

    fun showDisconnectFromEnvoyDialog() {
        activity?.let {
            DialogUtils.showSwitchToNonAPModeDialog(
                activity = it,
                message = getString(R.string.please_disconnect_from_envoy_ap_mode_to_proceed),
                positiveButtonText = getString(R.string.disconnect_envoy)
            )
        }
    }

    /**
     * Shows on the ribbon whether the phone is connected to the envoy; its visibility stays with the
     * caller.
     */
    open fun updateEnvoyStatusRibbon(ribbon: TextView?, isConnected: Boolean) {
        // Picks both the text and the background colour from the same flag. A null ribbon leaves
        // both untouched.
        ribbon?.text = getString(if (isConnected) R.string.connected_to_envoy else R.string.not_connected_to_envoy)
        ribbon?.setBackgroundColor(androidx.core.content.ContextCompat.getColor(requireContext(),
            if (isConnected) R.color.deep_sky_blue else R.color.dusty_orange))
    }

    interface OnClickListener {
        fun onClick()
        fun onCheckBoxChecked(isChecked: Boolean)
    }

}
