/*
 * Shows the forgot-password form, sends the reset request through LoginViewModel and switches to a
 * confirmation view when the call reports back. The fragment wires its views to click listeners
 * and then observes four LiveData streams. The loading stream toggles a shared progress dialog,
 * error messages become toasts and network errors become a snackbar with a retry. Call status
 * swaps the form for the sent message. All observers are bound to the view lifecycle, so they stop
 * delivering once the view is destroyed.
 */
package com.dalvaza.installer.view.login

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.dalvaza.installer.R
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.viewmodel.LoginViewModel
import com.google.android.material.snackbar.Snackbar
import unnamed.FragmentClickListener

class ForgotPasswordFragment : BaseFragment() {

    /**
     * ResetPasswordClickListener reads this field. It stays null until onViewCreated assigns it.
     */
    var loginViewModel: LoginViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_forgot_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inflaterTitle = getString(R.string.forgot_pasword)
        val toolBar = requireView().findViewById<CustomToolbar>(R.id.tbForgotPassword)
        // The back arrow finishes the host activity through NavigationBackClickListener rather
        // than popping the fragment.
        toolBar?.let {
            toolBar.addHeaderTitles(inflaterTitle, null)
            toolBar.setNavigationIcon(R.drawable.ic_back)
            toolBar.setNavigationOnClickListener(
                NavigationBackClickListener(
                    this, inflaterTitle, null
                )
            )
        }
        view.findViewById<Button>(R.id.btnSubmit).setOnClickListener(
            FragmentClickListener(
                0, this
            )
        )
        view.findViewById<Button>(R.id.btnOk).setOnClickListener(
            FragmentClickListener(
                1,
                this
            )
        )
        view.findViewById<AppCompatEditText>(R.id.etEmail).setOnClickListener(
            FragmentClickListener(
                2,
                this
            )
        )

        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives view
        // recreation but not the fragment itself.
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        loginViewModel?.let {
            loginViewModel?.isLoading?.observe(
                    viewLifecycleOwner, ForgotPasswordObserver<Any?>(0, this)
            )
        }
        loginViewModel?.mErrorMessage?.observe(viewLifecycleOwner,
                object : androidx.lifecycle.Observer<Any?> {
                    override fun onChanged(data: Any?) {
                        // Null or empty messages show nothing. Any failure while building or
                        // showing the toast is printed and swallowed.
                        val response = data as String?
                        response?.let {
                            context?.apply {
                                try {
                                    if (!TextUtils.isEmpty(response))
                                        Toast.makeText(this, response, Toast.LENGTH_LONG).show()
                                }catch (ex: Throwable){
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }
                })
        loginViewModel?.networkError?.observe(viewLifecycleOwner,
                object : androidx.lifecycle.Observer<Any?> {
                    override fun onChanged(data: Any?) {
                        (data as String?)?.let {
                            // The snackbar is anchored on the submit button. Its retry action
                            // re-sends the reset for whatever email is in the field at that
                            // moment.
                            Snackbar.make(
                                    requireView().findViewById<Button>(R.id.btnSubmit), it,
                                    Snackbar.LENGTH_LONG
                            ).setAction(
                                    getString(R.string.retry), ResetPasswordClickListener(this@ForgotPasswordFragment)
                            ).show()
                        }
                    }
                })
        // Status changes swap the form for the confirmation view, with the entered email filled
        // into the message.
        loginViewModel?.apiCallStatus?.observe(viewLifecycleOwner,
                ForgotPasswordObserver<Any?>(1, this))
    }

    /**
     * Does nothing when the error is already hidden.
     */
    fun hideError() {
        if (requireView().findViewById<AppCompatTextView>(R.id.tvPasswordError).visibility == View.VISIBLE) {
            requireView().findViewById<AppCompatTextView>(R.id.tvPasswordError).visibility = View.GONE
        }
    }

    // Shows the error and brings back the request form in place of the sent confirmation.
    fun showError() {
        // Reverses the layout switch that ForgotPasswordObserver action 1 makes.
        requireView().findViewById<AppCompatTextView>(R.id.tvPasswordError).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clForgotPassword).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.clEmailSent).visibility = View.GONE
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
