/*
 * Shows the feedback screen: a form layout and a success layout whose visibility is swapped, with
 * three buttons given to FeedbackActionListener using codes 0, 1 and 2. Views are wired in
 * onViewCreated, while the view model is created in onActivityCreated and its LiveData is observed
 * against the view lifecycle, so the observers stop when the view is destroyed. feedbackSubmitted
 * switches to the success layout, loading drives a progress dialog kept in Utility, networkError
 * offers a snackbar whose retry repeats the submit steps, and error shows a toast or an error
 * dialog. The listener reads viewModel, so that field must be set before any button is tapped.
 */
package com.dalvaza.installer.view.feedback

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.repository.FeedbackSubmitCallback
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.FeedbackViewModel
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

class FeedbackFragment : BaseFragment() {

    /**
     * ViewModel that handles most of the logic
     */
    lateinit var viewModel: FeedbackViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes and is shared with FeedbackActionListener through the public
        // viewModel field.
        viewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)

        /**
         * Observe the "event" that the feedback was submitted and show the success layout.
         */
        viewModel.feedbackSubmitted.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                // The value is reset to false before the layouts switch, which makes this a
                // one-shot event: a value delivered again after the view is recreated will not
                // show the success layout a second time.
                viewModel.feedbackSubmitted.value = false
                requireView().findViewById<ConstraintLayout>(R.id.layoutFeedbackForm).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.layoutFeedbackSuccess).visibility = View.VISIBLE
            }
        })
        /**
         * Observe the "event" to show the progress dialog. [LiveData::loading]
         */
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            // The activity is read once into a local, so the null check and the Dialog constructor
            // see the same value.
            val activity = activity
            // A non-null value is the message to display; null means loading has ended and the
            // dialog is closed.
            if (it != null) {
                val progressDialog = Utility.progresDialog
                // A new dialog is built only when none is stored or the stored one is not showing,
                // so repeated messages just update the text of the dialog already on screen.
                if (progressDialog == null || !progressDialog.isShowing) {
                    if (activity != null) {
                        // Building a dialog needs an activity; when activity is null, whatever
                        // dialog is already stored in Utility is configured and shown instead.
                        Utility.progresDialog = Dialog(activity)
                    }
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                    // show can throw when the activity's window is no longer valid; the exception
                    // is only printed.
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                // The message text is set for every non-null value, whether the dialog was just
                // created or already showing.
                val messageText = Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)
                messageText?.text = it
            } else if (Utility.progresDialog != null) {
                // An IllegalArgumentException from dismissing is ignored, and the finally block
                // clears the stored dialog, so the next loading message creates a fresh one.
                try {
                    val dessertSelectionDialog = Utility.progresDialog
                    if (dessertSelectionDialog != null && dessertSelectionDialog.isShowing)
                        dessertSelectionDialog.dismiss()
                } catch (e: IllegalArgumentException) {
                } finally {
                    Utility.progresDialog = null
                }
            }
        })
        /**
         * Observe the "event" for network error. Show snackbar with retry option.
         */
        viewModel.networkError.observe(viewLifecycleOwner, Observer {
            // A non-null value is the network error message, shown in a snackbar anchored to the
            // form layout.
            if (it != null) {
                val constraintLayoutFeedback = requireView().findViewById<ConstraintLayout>(R.id.layoutFeedbackForm)
                // The retry action repeats the validation and submit steps of
                // FeedbackActionListener action 0, so any change to the request parameters has to
                // be made in both places.
                Snackbar.make(constraintLayoutFeedback, it, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry)) {
                        //Submit
                        val subject = requireView().findViewById<AppCompatEditText>(R.id.etSubject).text.toString()
                        val description = requireView().findViewById<AppCompatEditText>(R.id.etDescription).text.toString()
                        // As in the listener, only both fields being empty blocks the retry.
                        if ((TextUtils.isEmpty(subject) && TextUtils.isEmpty(description))) {
                            val context = context
                            val error = getString(R.string.please_provice_valid_input)
                            if (context != null) {
                                try {
                                    if (!TextUtils.isEmpty(error)) {
                                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                                    }
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            val view  = requireView().findViewById<AppCompatEditText>(R.id.etSubject)
                            val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            imm?.hideSoftInputFromWindow(view.windowToken, 0)
                            val repo = viewModel.repo
                            val context = viewModel.getApplication<Application>()
                            // The online check runs again at retry time, so a retry while still
                            // offline records a new network error instead of sending.
                            if (NetworkUtility.isDeviceOnLine(context)) {
                                repo.setLoading(context.getString(R.string.submitting_feedback))
                                val environment = PreferencesManager.getInstance(context)?.environment
                                val userEmail = PreferencesManager.getInstance(context)?.userEmail
                                val params: MutableMap<String, String?> = HashMap()
                                params["subject"] = subject
                                params["message"] = description
                                params["email"] = userEmail ?: ""
                                params["username"] = userEmail ?: ""
                                params["device_type"] =
                                    " " + Build.BRAND + " " + Build.DEVICE + " (" + Build.MODEL + ")"
                                params["device_version"] = "Android (SDK ${Build.VERSION.SDK_INT})"
                                // This is the same fixed version text and environment name suffix
                                // that the listener builds.
                                params["app_version"] = context.getString(R.string.version_part) +
                                        " 3.0.11(23) [" + environment?.envName + "]"
                                OAuthApiClientHelper.getInstance(context)?.submitFeedback(params)
                                    ?.enqueue(FeedbackSubmitCallback(repo, context))
                            } else {
                                // Loading is cleared before the error is recorded, so the progress
                                // dialog closes while the toast is shown.
                                repo.isLoading.value = false
                                val error = context.getString(R.string.network_unavailable)
                                repo.setError(error, java.lang.Exception("No network"), ErrorShow.TOAST, ErrorType.NETWROK)
                            }
                        }
                    }
                    .show()
            }
        })
        /**
         * Observe the "event" for error messages occurred during repo operations. [LiveData::error]
         */
        viewModel.error.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The branch is chosen by the ordinal of the show value: 0 gives a toast, 1 gives
                // a non-cancelable error dialog, and any other ordinal shows nothing, so
                // reordering that enum's constants changes which branch runs.
                when (it.show.ordinal) {
                    0 -> {
                        // show Toast
                        val error = it.message
                        val context = context
                        if (context != null) {
                            try {
                                if (!TextUtils.isEmpty(error)) {
                                    Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                    }
                    1 -> {
                        //show popup message or dailog
                        val dialogPopUP = ErrorDialogFragment()
                        // The title depends only on the error type: ENVOY gives the Envoy error
                        // title, and any other type gives the server error title.
                        dialogPopUP.mTitle =
                            getString(if (it.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error)
                        dialogPopUP.mDescription = it.message
                        dialogPopUP.mPositiveButton = getString(R.string.okay)
                        val activity = activity
                        var fragmentManager: FragmentManager? = null
                        if (activity != null) {
                            fragmentManager = activity.supportFragmentManager
                        }
                        try {
                            // A dialog created just above is never already added, so this check
                            // always passes and each non-null error opens a new dialog.
                            if (!dialogPopUP.isAdded) {
                                if (fragmentManager != null) {
                                    dialogPopUP.isCancelable = false
                                    dialogPopUP.show(fragmentManager, "")
                                }
                                if (fragmentManager != null) {
                                    // executePendingTransactions commits the show at once; an
                                    // exception from the fragment manager is caught below and
                                    // logged instead of crashing the screen.
                                    fragmentManager.executePendingTransactions()
                                }
                            }
                        } catch (lException: Exception) {
                            Timber.e(lException.localizedMessage)
                        }
                    }
                    else -> {}
                }
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the container only supplies layout params; the fragment
        // system adds the view itself.
        return inflater.inflate(
                R.layout.feedback_fragment,
                container, false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<CustomToolbar>(R.id.tbFeedback)
        toolbar.addHeaderTitles(getString(R.string.feedback))
        // The form starts visible and the success layout hidden each time the view is created.
        requireView().findViewById<ConstraintLayout>(R.id.layoutFeedbackForm).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.layoutFeedbackSuccess).visibility = View.GONE
        // The integer passed selects the listener's action: 0 submits, 1 goes back to the form
        // from the success layout, and 2 opens e-mail.
        requireView().findViewById<AppCompatButton>(R.id.btSubmit).setOnClickListener(FeedbackActionListener(0, this))
        requireView().findViewById<Button>(R.id.btnDone).setOnClickListener(FeedbackActionListener(1, this))
        requireView().findViewById<AppCompatTextView>(R.id.tvFeedbackLink).setOnClickListener(FeedbackActionListener(2, this))
    }

    /**
     * Connectivity changes reported by BaseFragment are ignored here; whether the device is online
     * is checked only at submit and retry time.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }
}
