/*
 * Runs a three-step envoy replacement flow inside one screen, driven by the LiveData of an
 * EnvoyReplacementViewModel. The screen reads an EnSystem from the launching intent and sets up
 * the toolbar, ribbon and observers. The view model's currentStep decides which step fragment
 * fills the container, loading shows or hides a shared progress dialog, error becomes a toast or a
 * dialog, and submitResponse shows a closing dialog. Each step fragment gets the system from this
 * screen, and step three also gets the new serial number from the view model. When connectivity
 * changes, the screen re-checks location and asks the step three fragment to fetch envoy info.
 */
package com.dalvaza.installer.view.meter

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.LanneLixEnvoyRequest.EnvoyReplacementStep
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.HorizontalStepView
import com.dalvaza.installer.view.support.EnvoyReplacementStepOneFragment
import com.dalvaza.installer.view.support.EnvoyReplacementStepThreeFragment
import com.dalvaza.installer.view.support.EnvoyReplacementStepTwoFragment
import com.dalvaza.installer.viewmodel.EnvoyReplacementViewModel

import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

class LanneLixActivity : BaseActivity() {
    /**
     * Nullable only until onCreate, which fills it from ViewModelProvider, so the view model
     * outlives recreation of this screen.
     */
    var envoyReplacementViewModel: EnvoyReplacementViewModel? = null
    /**
     * Stays null if the intent has no "SYSTEM" extra, and then every step fragment receives null.
     */
    var system: EnSystem? = null

    /**
     * Finishes the whole screen rather than popping the fragment back stack, so back leaves the
     * flow from any step.
     */
    public override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_replace_envoy)

        intent?.getParcelableExtra<EnSystem>("SYSTEM")?.let {
            system = it
        }

        val title = getString(R.string.replace_envoy)
        val toolbar: EnToolbar = findViewById(R.id.tbReplaceEnvoy)
        toolbar.addHeaderTitles(title, null)
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { finish() }
        val tvRibbonView = findViewById<AppCompatTextView>(R.id.tvRibbonView)
        tvRibbonView.text = getString(R.string.connected_to_envoy_ribbon)

        val payload = Bundle()
        payload.putString("state", "initiated")
        // Logged on every onCreate, including recreation, because nothing checks
        // savedInstanceState here.
        AnalyticsUtil.getInstance().logEvent(applicationContext, "set_up_production_meter", payload)

        val viewModelProvider = ViewModelProvider(this)
        envoyReplacementViewModel =
            viewModelProvider.get(EnvoyReplacementViewModel::class.java).apply {
                // This runs only on a fresh start, so the flow begins at step one and the step
                // observer adds its fragment; recreation keeps the surviving view model's step.
                if (savedInstanceState == null) {
                    currentStep.setValue(EnvoyReplacementStep.STEP_ONE)
                }
            }

        envoyReplacementViewModel?.apply {
            loading.observe(this@LanneLixActivity, Observer { message ->
                if (message != null) {
                    // The dialog lives in a shared static field, so an already-showing one is
                    // reused and only its text changes; a new, non-cancelable one is built only
                    // when none is showing.
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        Utility.progresDialog = Dialog(this@LanneLixActivity)
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }
                    }

                    // Runs on every non-null message, so a later message replaces the text of the
                    // dialog already on screen.
                    Utility.progresDialog
                        ?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = message
                } else {
                    try {
                        if (Utility.progresDialog != null && Utility.progresDialog?.isShowing == true) {
                            Utility.progresDialog?.dismiss()
                        }
                    } catch (localIllegalArgumentException: IllegalArgumentException) {
                    } finally {
                        // Cleared even when dismiss throws, so the next non-null message always
                        // builds a fresh dialog.
                        Utility.progresDialog = null
                    }
                }
            })

            error.observe(this@LanneLixActivity, Observer { error ->
                error?.let {
                    // 0: toast, 1: dialog, anything else is not shown
                    when (it.show.ordinal) {
                        0 -> {
                            val message = it.message
                            try {
                                // Empty messages produce no toast.
                                if (!TextUtils.isEmpty(message)) Toast.makeText(this@LanneLixActivity, message, Toast.LENGTH_LONG).show()
                            } catch (localThrowable: Throwable) {
                                localThrowable.printStackTrace()
                            }
                        }
                        1 -> {
                            ErrorDialogFragment().apply {
                                // Envoy errors get the envoy title, and every other type falls
                                // back to the server error title.
                                mTitle = this@LanneLixActivity.getString(if (it.type === ErrorType.ENVOY)
                                    R.string.envoy_error else R.string.server_error)
                                mDescription = it.message
                                mPositiveButton = this@LanneLixActivity.getString(R.string.okay)
                            }.also {
                                val fragmentManager: FragmentManager = supportFragmentManager
                                try {
                                    if (!it.isAdded) {
                                        it.isCancelable = false
                                        it.show(fragmentManager, "")
                                        // Runs the show at once; a failure, such as showing after
                                        // the state was saved, is only logged.
                                        fragmentManager.executePendingTransactions()
                                    }
                                } catch (exception: Exception) {
                                    Timber.e(exception.localizedMessage)
                                }
                            }
                        }
                    }
                }
            })

            currentStep.observe(this@LanneLixActivity, Observer { step ->
                step?.apply {
                    // The progress view is set to one more than the step's int value.
                    findViewById<HorizontalStepView>(R.id.hProgressView).currentStep = int + 1

                    val fragment: BaseFragment = when (this) {
                        EnvoyReplacementStep.STEP_ONE -> {
                            EnvoyReplacementStepOneFragment().apply {
                                this.system = this@LanneLixActivity.system
                            }
                        }
                        EnvoyReplacementStep.STEP_TWO -> {
                            EnvoyReplacementStepTwoFragment().apply {
                                this.system = this@LanneLixActivity.system
                            }
                        }
                        EnvoyReplacementStep.STEP_THREE -> {
                            // Read at the moment the step changes, so the serial number must
                            // already be set before switching to step three, or the fragment gets
                            // null.
                            val replaceSn = envoyReplacementViewModel?.newEnvoySerialNumber?.value
                            EnvoyReplacementStepThreeFragment().apply {
                                this.system = this@LanneLixActivity.system
                                this.replaceEnvoySn = replaceSn
                            }
                        }
                    }

                    supportFragmentManager.beginTransaction().apply {
                        // Arguments are enter, exit, pop enter and pop exit, so the new fragment
                        // slides in and scales down only when popped.
                        setCustomAnimations(R.anim.right_to_left, 0, 0, R.anim.scale_down)
                        addToBackStack(null)
                        // The tag is the class's simple name, which onConnectivityChange uses to
                        // find the step three fragment.
                        replace(R.id.flContainer, fragment, fragment::class.java.simpleName)
                        commit()
                        // Forces the commit to finish now, so the fragment is in place before the
                        // observer returns.
                        supportFragmentManager.executePendingTransactions()
                    }
                }
            })

            submitResponse.observe(this@LanneLixActivity, Observer {
                it?.apply {
                    // A null system is treated as not ensemble and gets the plain success message.
                    if (system?.isEnsembleSystem(this@LanneLixActivity) == true) {
                        getString(R.string.please_make_sure_you_connect_comms_kit_and_cell_modem_to_the_new_envoy_in_the_system).apply {
                            // Both branches build a non-cancelable dialog whose OK button ends the
                            // screen, so the only change is the message shown.
                            AlertDialog.Builder(this@LanneLixActivity).setMessage(this)
                                .setPositiveButton(R.string.ok) { _, _ -> finish() }
                                .setCancelable(false).show()
                        }
                    } else {
                        getString(R.string.envoy_replacement_request_submitted_successfully).apply {
                            AlertDialog.Builder(this@LanneLixActivity).setMessage(this)
                                .setPositiveButton(R.string.ok) { _, _ -> finish() }
                                .setCancelable(false).show()
                        }
                    }
                }
            })
        }
    }

    /**
     * Displays a non-cancelable alert dialog with the given message
     *
     * @param alertMessage alert message
     */
    fun showAlerDialog(alertMessage: String) {
        // OK only dismisses the dialog; nothing else happens.
        AlertDialog.Builder(this@LanneLixActivity)
            .setMessage(alertMessage)
            .setPositiveButton(R.string.ok) { _, _ -> }
            .setCancelable(false).show()

    }

    /**
     * Reacts the same way whether the change is a connect or a disconnect, since neither
     * isConnected nor tag is read.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        PermissionUtility.checkLocationPermissions(this, object : PermissionUtility.PermissionStatusListener {
            override fun onPermissionStatusUpdated(isGranted: Boolean, flag: Boolean) {
                // If the service is missing or not a LocationManager, the safe cast yields null
                // and GPS counts as disabled.
                val isGpsEnabled = (getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
                    ?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
                if (isGranted && isGpsEnabled) {
                    // Found only when step three is the fragment currently added under its
                    // class-name tag; at other steps nothing is fetched.
                    val fragment = supportFragmentManager.findFragmentByTag(EnvoyReplacementStepThreeFragment::class.java.simpleName)
                    fragment?.apply {
                        (this as EnvoyReplacementStepThreeFragment).fetchEnvoyInfo()
                    }
                } else {
                    getString(R.string.location_unavailable).apply {
                        try {
                            // The location_unavailable toast shows whenever permission is denied
                            // or GPS is off.
                            if (!TextUtils.isEmpty(this@apply)) Toast.makeText(this@LanneLixActivity, this@apply, Toast.LENGTH_LONG).show()
                        } catch (localThrowable: Throwable) {
                            localThrowable.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    fun showEnvoyStatusRibbon(visibility: Boolean = true) {
        // Passing false uses GONE rather than INVISIBLE, so the ribbon also gives up its layout
        // space.
        findViewById<AppCompatTextView>(R.id.tvRibbonView)?.visibility =
            if (visibility) View.VISIBLE else View.GONE
    }
}
