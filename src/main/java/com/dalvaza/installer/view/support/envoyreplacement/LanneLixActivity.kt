/*
 * Runs a three-step replacement flow. On creation it reads the system from the intent, sets up the
 * toolbar, logs an analytics event and gets an EnvoyReplacementViewModel scoped to the activity.
 * It then observes four of the view model's LiveData values through LanneLixActivityObserver
 * instances, each given a distinct code from 0 to 3. The companion's static handlers take the
 * activity explicitly and update it: a step change moves the progress view and swaps in that
 * step's fragment, and a submit response shows a confirmation dialog whose OK closes the activity.
 */
package com.dalvaza.installer.view.support.envoyreplacement

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.EnvoyReplacementApiResponse
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HorizontalStepView
import dagger.hilt.android.AndroidEntryPoint
import app.lannelix.ui.LanneLixActivityObserver

@AndroidEntryPoint
class LanneLixActivity : Hilt_LanneLixActivity() {
    /**
     * Stays null when the intent has no "SYSTEM" extra, and is passed to every step fragment
     * unchanged, null included.
     */
    private var system: EnSystem? = null
    private var envoyReplacementViewModel: EnvoyReplacementViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replace_envoy)
        // Step fragments read system, so it is loaded before any observer is registered.
        initDataFromArguements()
        val title = getString(R.string.replace_envoy)
        // The toolbar is looked up by id, so this must come after setContentView.
        updateNavigationBar(title)
        val analytics = Bundle()
        analytics.putString("state", "initiated")
        AnalyticsUtil.getInstance().logEvent(applicationContext, "set_up_production_meter", analytics)
        // Scoping the provider to this activity returns the same view model instance after a
        // configuration change, so its retained step survives.
        envoyReplacementViewModel = ViewModelProvider(this).get(
            EnvoyReplacementViewModel::class.java
        )
        envoyReplacementViewModel?.let {
            with(it) {
                // Runs only on first creation, so recreating the activity keeps the retained step.
                if (savedInstanceState == null) {
                    updateEnvoyReplacementStep(LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_ONE)
                }
                // The second argument is a per-LiveData code: 0 loading, 1 error, 2 current step,
                // 3 submit response.
                loading.observe(this@LanneLixActivity, LanneLixActivityObserver(this@LanneLixActivity, 0))
                error.observe(this@LanneLixActivity, LanneLixActivityObserver(this@LanneLixActivity, 1))
                currentStep.observe(this@LanneLixActivity, LanneLixActivityObserver(this@LanneLixActivity, 2))
                submitResponse.observe(this@LanneLixActivity, LanneLixActivityObserver(this@LanneLixActivity, 3))
            }
        }
    }

    private fun updateCombinedPowerProduction() {

    }

    /**
     * Fetch data from bundle.
     */
    private fun initDataFromArguements() {
        // If the activity has no intent, the safe call leaves system null.
        system = intent?.getParcelableExtra("SYSTEM")
    }

    private fun checkApMode(tag: NetworkCallbackState) {
        PermissionUtility.checkLocationPermissions(
            this,
            object : PermissionUtility.PermissionStatusListener {
                override fun onPermissionStatusUpdated(
                    isPermissionGranted: Boolean,
                    isPermissionSkipped: Boolean
                ) {
                    // The step-three fragment is notified only when location permission is granted
                    // and GPS is on; any other outcome, including a skipped permission, shows a
                    // toast.
                    if (isPermissionGranted && Utility.isGPSEnabled(this@LanneLixActivity)) {
                        val stepThreeFragment =
                            supportFragmentManager.findFragmentByTag("EnvoyReplacementStepThreeFragment")
                        // The tag matches the class simple name that addFragment uses, and the
                        // cast assumes the fragment under that tag is the step-three fragment.
                        stepThreeFragment?.let {
                            (stepThreeFragment as EnvoyReplacementStepThreeFragment).onConnectivityChange(
                                true,
                                tag
                            )
                        }
                    } else Utility.showToast(
                        this@LanneLixActivity,
                        getString(R.string.location_unavailable)
                    )
                }
            }
        )
    }

    /**
     * Show confirmation dialog when request submitted successfully.
     */
    private fun showConfirmationDialog(message: String) {
        // Pressing OK calls onBackPressed, which finishes the activity.
        DialogUtils.showBasicYesNoDialog(
            this,
            message = message,
            btnYesText = getString(R.string.ok),
            okCallback = { onBackPressed() }
        )
    }

    /**
     * Finishes the whole activity instead of popping the step fragments that addFragment put on
     * the back stack.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * Show error as a dialog or a toast.
     */
    private fun showError(error: Error) {
        // Any other show value falls through and displays nothing.
        when (error.show) {
            ErrorShow.DIALOG -> {
                val mErrorDialog = ErrorDialogFragment()
                // An ENVOY error type gets the envoy error title; every other type gets the server
                // error title.
                mErrorDialog.mTitle = getString(if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                mErrorDialog.mDescription = error.message
                mErrorDialog.mPositiveButton = getString(R.string.ok)
                mErrorDialog.mPositiveButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(mErrorDialog, supportFragmentManager, "")
            }

            ErrorShow.TOAST -> Utility.showToast(this, error.message)
            else -> {}
        }
    }

    /**
     * Update top navigation bar.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        val navigationBar = findViewById<EnToolbar>(R.id.tbReplaceEnvoy)
        navigationBar.addHeaderTitles(title, subTitle)
        navigationBar.setNavigationIcon(R.drawable.ic_back)
        navigationBar.setNavigationOnClickListener { onNavigationBackClick(this, it) }
    }

    /**
     * Update step progress view.
     */
    private fun updateProgress(step: LanneLixEnvoyRequest.EnvoyReplacementStep) {
        val progressView = findViewById<HorizontalStepView>(R.id.hProgressView)
        // The progress view is driven by the step's int value.
        progressView.currentStep = step.int
    }

    fun addFragment(fragment: Fragment?) {
        fragment?.let {
            val fragmentManager = supportFragmentManager
            fragmentManager.beginTransaction().apply {
                // The arguments are enter, exit, pop enter and pop exit: slide in right to left on
                // enter, no animation on exit or pop enter, and scale down on pop exit.
                setCustomAnimations(
                    R.anim.right_to_left,
                    0,
                    0,
                    R.anim.scale_down
                )
                addToBackStack(null)
                // Tagging the fragment with its class simple name, for example
                // "EnvoyReplacementStepThreeFragment", is what lets checkApMode find it.
                replace(
                    R.id.frLanneLix,
                    it,
                    fragment.javaClass.simpleName
                ).commit()
            }
            // Applies the commit at once, so the new fragment can be found by tag right after this
            // call.
            fragmentManager.executePendingTransactions()
        }
    }

    /**
     * The isConnected flag is ignored. Every callback runs the permission check, and checkApMode
     * always reports true to the fragment.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        checkApMode(tag)
    }

    companion object{
        @JvmStatic
        private fun onNavigationBackClick(act: LanneLixActivity, view: View){
            act.onBackPressed()
        }

        @JvmStatic
        fun onStepChanged(act: LanneLixActivity, step: LanneLixEnvoyRequest.EnvoyReplacementStep?){
            // A null step does nothing, leaving both the progress view and the fragments as they
            // are.
            step?.let {
                act.updateProgress(it)
                // The when is an expression with no else branch, so it must cover every step
                // value.
                val fragment = when (it) {
                    LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_ONE -> {
                        act.updateCombinedPowerProduction()
                        EnvoyReplacementStepOneFragment.newInstance(act.system)
                    }

                    LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_TWO -> {
                        EnvoyReplacementStepTwoFragment.newInstance(act.system)
                    }

                    LanneLixEnvoyRequest.EnvoyReplacementStep.STEP_THREE -> {
                        // Step three also gets the current new serial number, which is null if the
                        // view model has not set it yet.
                        EnvoyReplacementStepThreeFragment.newInstance(
                            act.system, act.envoyReplacementViewModel?.newEnvoySerialNumber?.value
                        )
                    }
                }
                act.addFragment(fragment)
            }
        }
        @JvmStatic
        fun onErrorChanged(act: LanneLixActivity, error: Error?){
            // A null error is ignored, so clearing the LiveData shows nothing.
            error?.let {
                act.showError(it)
            }
        }
        @JvmStatic
        fun onSubmitResponse(act: LanneLixActivity, submitResponse: EnvoyReplacementApiResponse?){
            submitResponse?.let {
                var message: String
                // If the system is an Ensemble system, the message tells the user to connect the
                // comms kit and cell modem. A null or other system gets the generic success
                // message.
                if (act.system != null && act.system?.isEnsembleSystem(act) == true) {
                    message = act.getString(R.string.please_make_sure_you_connect_comms_kit_and_cell_modem_to_the_new_envoy_in_the_system)
                    act.showConfirmationDialog(message)
                } else {
                    message = act.getString(R.string.envoy_replacement_request_submitted_successfully)
                    act.showConfirmationDialog(message)
                }
            }
        }

        @JvmStatic
        fun showDialogMessage(activity: LanneLixActivity, message: String?) {
            // The boolean passed is whether a message exists, so a null message passes false.
            DialogUtils.showDialog(activity, message != null, message)
        }
    }
}
