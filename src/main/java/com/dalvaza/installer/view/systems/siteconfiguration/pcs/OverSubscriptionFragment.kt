/*
 * Base form screen for editing oversubscription settings, wiring a PcsDetailViewModel to shared UI
 * feedback. onActivityCreated observes API errors and turns each error type into a titled error
 * dialog. It also passes connection state to the setEnvoyConnected hook and shows or hides a
 * progress dialog from loading messages. It then hands the current system, if any, to the view
 * model. showError checks and styles a text field, and updateDatabase saves edited settings
 * locally under the system's id.
 */
package com.dalvaza.installer.view.systems.siteconfiguration.pcs

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.PcsSettingData
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment

open class OverSubscriptionFragment : BaseFragment() {

    //region Entity Objects


    lateinit var pcsDetailViewModel: PcsDetailViewModel

    var system: EnSystem? = null
    var pcsSettingData: PcsSettingData? = null
    open fun setEnvoyConnected(isConnected: Boolean) {}

    //endregion

    //region Lifecycle
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        pcsDetailViewModel.apply {
            // A fresh dialog is built for every error emission. For a null or unrecognised type,
            // no title or description is set, but the dialog still launches with only the OK
            // button.
            apiError.observe(viewLifecycleOwner) { type ->
                val errorDialogFragment = ErrorDialogFragment()
                type?.let {
                    when (it) {
                        "mpu" -> {
                            errorDialogFragment.mTitle = getString(R.string.main_panel_upgrade_avoidance)
                            errorDialogFragment.mDescription = getString(R.string.unable_to_update_main_panel_upgrade_avoidance)
                        }
                        "pv" -> {
                            errorDialogFragment.mTitle = getString(R.string.pv_oversubscription)
                            errorDialogFragment.mDescription = getString(R.string.unable_to_update_pv)
                        }
                        "encharge" -> {
                            errorDialogFragment.mTitle = getString(R.string.encharge_oversubscription)
                            errorDialogFragment.mDescription = getString(R.string.unable_to_update_encharge)
                        }
                        else -> {

                        }
                    }
                }
                errorDialogFragment.mPositiveButton = getString(R.string.ok)
                errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
                // Dialog tag is the view model's class name
                DialogUtils.launchDialog(errorDialogFragment, activity?.supportFragmentManager, javaClass.simpleName)
            }
            isPhoneEnvoyConnected.observe(viewLifecycleOwner) { isConnected ->
                setEnvoyConnected(isConnected == true)
            }
            // A non-null message shows the progress dialog with that text, and null hides it.
            loading.observe(viewLifecycleOwner) { msg ->
                DialogUtils.showDialog(activity, msg != null, msg)
            }

            // This is skipped when no system was assigned.
            system?.let { updateSystemData(it) }
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        pcsDetailViewModel.fetchEnvoyData()
    }
    //endregion


    //region Utils

    fun showError(textInputLayout: View, editText: AppCompatEditText, forceError: Boolean = false): Boolean {
        // Text is trimmed, so input made only of whitespace counts as empty.
        val isTextEmpty = editText.text.toString().trim().isEmpty()
        // When the fragment has no context, styling is skipped but emptiness is still returned.
        context?.let { context ->
            if (isTextEmpty || forceError) {
                textInputLayout.background = ContextCompat.getDrawable(context, R.drawable.shape_edit_text_error)
                editText.requestFocus()
            } else {
                textInputLayout.background = ContextCompat.getDrawable(context, R.drawable.selector_login_edit_text)
            }
        }
        // The result reflects only emptiness, not forceError. For example, "abc" with forceError
        // true is drawn as an error but returns false, while "  " returns true.
        return isTextEmpty
    }

//endregion

//region Update Database
    fun updateDatabase(data: PcsSettingData) {
        // A null system gives a null id, which is passed on unchanged.
        val systemId = system?.systemId
        pcsDetailViewModel.createOrUpdateSystemLocally(data, systemId)
    }
//endregion
}
