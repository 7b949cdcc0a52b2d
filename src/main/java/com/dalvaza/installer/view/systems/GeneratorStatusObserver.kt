/*
 * Reacts to Boolean LiveData updates on the generator details screen, in one of two modes. In the
 * always-on mode it shows one of two toasts. In the connection mode it may start two asynchronous
 * envoy status requests, whose replies go to repository callbacks. It disables the suspend switch
 * when that switch can't be used, then refreshes the pull-to-refresh layout and the status ribbon.
 * The connection mode works on the fragment's view, so it must only fire while that view exists.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer

import com.dalvaza.installer.R
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.repository.GeneratorRepo
import com.dalvaza.installer.repository.GetGeneratorStatusCallback
import com.dalvaza.installer.repository.GetGeneratorStatusForToggleSwitchCallback
import com.dalvaza.installer.view.refresh.ReloadFrameLayout

import java.util.Locale

/**
 * Observer shared by the generator details screen: [kind] 0 shows the always-on toast,
 * [kind] 1 reacts to the envoy connection state.
 */
class GeneratorStatusObserver<T>(
    private val kind: Int,
    private val target: Any
) : Observer<T> {

    /**
     * Both kinds cast value to Boolean and target to GeneratorDetailsFragment, so other types
     * throw ClassCastException; a kind other than 0 or 1 throws NullPointerException.
     */
    override fun onChanged(value: T) {
        when (kind) {
            0 -> {
                val isAlwaysOn = value as Boolean
                val fragment = target as GeneratorDetailsFragment
                // true shows the always_on string and false shows disable_always_on. No toast
                // appears when the fragment has no context or the string is empty, and any error
                // while showing it is printed rather than thrown.
                if (isAlwaysOn) {
                    val context = fragment.context
                    val toastTxt = fragment.getString(R.string.always_on)
                    if (context != null) {
                        try {
                            if (!TextUtils.isEmpty(toastTxt)) {
                                val toast = Toast.makeText(context, toastTxt, Toast.LENGTH_LONG)
                                toast.show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    val context: Context? = fragment.context
                    val toastTxt = fragment.getString(R.string.disable_always_on)
                    if (context != null) {
                        try {
                            if (!TextUtils.isEmpty(toastTxt)) {
                                Toast.makeText(context, toastTxt, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            1 -> {
                val showSuspendMsg = value as Boolean
                val fragment = target as GeneratorDetailsFragment
                if (showSuspendMsg) {
                    val generatorViewModel = fragment.generatorViewModel
                    if (generatorViewModel != null) {
                        val context: Context? = fragment.context
                        val generatorRepo: GeneratorRepo =
                            generatorViewModel.generatorRepo
                        if (context != null) {
                            // This status request uses getClient with a second argument of true,
                            // unlike the toggle request below, and it is sent whatever the start
                            // type; its reply goes to GetGeneratorStatusCallback.
                            val apiClient: EnvoyApiClientHelper.EnvoyApiClient? =
                                EnvoyApiClientHelper.getClient(context, true)
                            if (apiClient != null) {
                                val call = apiClient.getGeneratorStatus()
                                if (call != null) {
                                    call.enqueue(GetGeneratorStatusCallback(generatorRepo, context))
                                }
                            }
                        }
                    }

                    val generator = fragment.generator
                    // Start types are compared case-insensitively with the localized auto string.
                    // A startType of "AUTO" and an auto string of "Auto" both become "auto", so
                    // the toggle status is fetched. A null generator or startType never matches,
                    // so the switch is disabled.
                    val startTypeLowercase = generator?.startType?.lowercase(Locale.getDefault())
                    val auto = fragment.getString(R.string.auto)
                    val autoLowercase = auto.lowercase(Locale.getDefault())

                    // The suspend toggle is only usable for generators started automatically
                    if (startTypeLowercase == autoLowercase) {
                        val viewModel = fragment.generatorViewModel
                        if (viewModel != null) {
                            val repo: GeneratorRepo = viewModel.generatorRepo
                            val app = viewModel.getApplication<Application>()
                            val apiClient = EnvoyApiClientHelper.getClient(app)
                            if (apiClient != null) {
                                val call = apiClient.getGeneratorStatusForToggleSwitch()
                                if (call != null) {
                                    call.enqueue(GetGeneratorStatusForToggleSwitchCallback(repo, app))
                                }
                            }
                        }
                    } else {
                        val toggleBtn: SwitchCompat =
                            fragment.requireView().findViewById(R.id.switchSuspendGenerator)
                        toggleBtn.isEnabled = false
                    }
                } else {
                    // For false, the suspend switch is disabled and initUi is given the
                    // not_available string.
                    val toggleBtn: SwitchCompat =
                        fragment.requireView().findViewById(R.id.switchSuspendGenerator)
                    toggleBtn.isEnabled = false

                    val devName = fragment.getString(R.string.not_available)
                    fragment.initUi(devName)
                }
                // From here on the code runs for both values and needs the view to exist, because
                // requireView throws IllegalStateException otherwise.
                val pullToRefresh: ReloadFrameLayout =
                    fragment.requireView().findViewById(R.id.layoutPullToRefresh)
                fragment.updatePullToRefresh(pullToRefresh)

                val ribbonView: AppCompatTextView =
                    fragment.requireView().findViewById(R.id.tvRibbonView)
                // A null system or envoy list counts as zero envoys, which hides the ribbon; with
                // one or more envoys the ribbon is updated and then made visible.
                val envoySize = fragment.system?.envoys?.size ?: 0
                ribbonView.visibility = if (envoySize > 0) {
                    val view: AppCompatTextView =
                        fragment.requireView().findViewById(R.id.tvRibbonView)
                    fragment.updateEnvoyStatusRibbon(view, showSuspendMsg == true)
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // updateEnvoyStatusRibbon is called for every value, even when the ribbon was just
                // hidden, so when envoys exist it runs twice with the same arguments.
                val statusRibbon: AppCompatTextView =
                    fragment.requireView().findViewById(R.id.tvRibbonView)
                fragment.updateEnvoyStatusRibbon(statusRibbon, showSuspendMsg)
                fragment.deleteButtonVisibility = 
            }

            else -> throw NullPointerException()
        }
    }
}
