/*
 * Provides the forgot-password form. The email is checked on the device and, if valid, passed to
 * the view model's resetPassword. Four LiveData streams drive the UI. Loading shows a dialog,
 * error messages show a toast, network errors show a snackbar with a retry action, and a completed
 * call swaps the form for a confirmation panel. initUi runs before the view model is assigned, so
 * the click handlers reach the view model only through the nullable field.
 */
package com.dalvaza.installer.view.forgotpassword

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.google.android.material.snackbar.Snackbar

class ForgotPasswordFragment : BaseFragment() {
    /**
     * Null until onViewCreated; every use goes through ?. so a call made before assignment is
     * skipped.
     */
    private var forgotPasswordViewModel: ForgotPasswordViewModel? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This call must run in onViewCreated, where requireView already returns the inflated
        // layout.
        initUi()
        // Using the fragment as the owner scopes the view model to this fragment.
        forgotPasswordViewModel = ViewModelProvider(this).get(ForgotPasswordViewModel::class.java)
        forgotPasswordViewModel?.isLoading?.observe(viewLifecycleOwner) { loading ->
            loading?.let {
                activity?.let { activityContext ->
                    DialogUtils.showDialog(activityContext, it)
                }
            }
        }
        forgotPasswordViewModel?.mErrorMessage?.observe(viewLifecycleOwner) { responseMessage ->
            responseMessage?.let { message ->
                Utility.showToast(context, message)
            }
        }
        forgotPasswordViewModel?.networkError?.observe(viewLifecycleOwner) { errorMsg ->
            errorMsg?.let { msg ->
                Snackbar.make(
                    requireView().findViewById<Button>(R.id.btnSubmit),
                    msg,
                    Snackbar.LENGTH_LONG
                ).run {
                    // Retry resends whatever the field holds now, without repeating the empty or
                    // format checks.
                    this.setAction(fragmentRetryText()) {
                        forgotPasswordViewModel?.resetPassword(
                            requireView().findViewById<AppCompatEditText>(R.id.etEmail).text.toString()
                        )
                    }
                    this.show()
                }
            }
        }
        // Any non-null value switches the panels, whatever it contains.
        forgotPasswordViewModel?.apiCallStatus?.observe(viewLifecycleOwner) { emailSent ->
            emailSent?.let {
                requireView().findViewById<ConstraintLayout>(R.id.clForgotPassword).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.clEmailSent).visibility = View.VISIBLE
                // The typed email fills the format argument of the confirmation text.
                requireView().findViewById<AppCompatTextView>(R.id.tvResetDesc).text =
                    String.format(
                        getString(R.string.if_you_already_registered_with_enlighten_check_your_emails_for_reset_instructions),
                        requireView().findViewById<AppCompatEditText>(R.id.etEmail).text.toString()
                    )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }


    /**
     * Private Functions
     */

    private fun fragmentRetryText(): String = getString(R.string.retry)

    private fun initUi() {
        val title = getString(R.string.forgot_pasword)
        updateNavigationBar(title)
        requireView().findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.etEmail).let { etEmail ->
                Utility.hideKeyboard(etEmail)
                // An empty field only shows the error view, so it keeps whatever text it already
                // had.
                if (etEmail.text.toString().trim().isEmpty()) {
                    showError()
                } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString())
                        .matches()
                ) {
                    showError()
                    requireView().findViewById<AppCompatTextView>(R.id.tvPasswordError).text =
                        getString(R.string.enter_valid_email)
                } else {
                    hideError()
                    // The untrimmed text is sent, matching what passed validation.
                    forgotPasswordViewModel?.resetPassword(etEmail.text.toString())
                }
            }
        }

        // The activity's finish override later replaces RESULT_FIRST_USER with RESULT_OK.
        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra("CLEAR_ERROR", true)
            (activity as FragmentActivity).setResult(Activity.RESULT_FIRST_USER, returnIntent)
            (activity as FragmentActivity).finish()
        }
        // Tapping the field clears a shown error so the user can correct the input.
        requireView().findViewById<AppCompatEditText>(R.id.etEmail).setOnClickListener {
            hideError()
        }
    }



    /**
     * This also resets the panels to the form, in case the confirmation panel was showing.
     */
    private fun showError() {
        requireView().findViewById<AppCompatTextView>(R.id.tvPasswordError).visibility =
            View.VISIBLE

        // show form
        requireView().findViewById<ConstraintLayout>(R.id.clForgotPassword).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clEmailSent).visibility = View.GONE
    }

    private fun hideError() {
        val tvPasswordError =
            requireView().findViewById<AppCompatTextView>(R.id.tvPasswordError)
        // Only a visible error is hidden, so repeated calls leave the view unchanged.
        if (tvPasswordError.visibility == View.VISIBLE) {
            tvPasswordError.visibility = View.GONE
        }
    }

    /**
     * With no subTitle, null is passed on to the toolbar's header.
     */
    private fun updateNavigationBar(title: String, subTitle: String? = null) {
        val enToolbar = requireView().findViewById<EnToolbar>(R.id.tbForgotPassword)
        // Nothing is set up if the layout has no toolbar with this id.
        enToolbar?.let {

            it.addHeaderTitles(title, subTitle)
            it.setNavigationIcon(R.drawable.ic_back)
            it.setNavigationOnClickListener {
                // Back goes through the activity's finish, so it also returns RESULT_OK with
                // CLEAR_ERROR.
                activity?.finish()
            }
        }
    }
}
