/*
 * Handles the three buttons of the feedback screen with one listener class, told apart by an
 * integer action code that FeedbackFragment passes when it wires its views. Code 0 checks the
 * subject and description fields and hides the keyboard. It then either sends the feedback through
 * the remote client, with a callback that reports to the view model's repo, or records a network
 * error in that repo when offline. Code 1 clears the form and shows it again in place of the
 * success layout, and code 2 opens an e-mail app with the typed text.
 */
package com.dalvaza.installer.view.feedback

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.repository.FeedbackSubmitCallback

/**
 * Each click reads the fields again from the fragment's view, so it must only fire while that view
 * exists, because requireView throws otherwise; an action value other than 0, 1 or 2 does nothing.
 */
class FeedbackActionListener(private val action: Int, private val fragment: FeedbackFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> {
                //Submit
                val subject = fragment.requireView().findViewById<AppCompatEditText>(R.id.etSubject).text.toString()
                val description = fragment.requireView().findViewById<AppCompatEditText>(R.id.etDescription).text.toString()
                // Input is rejected only when both fields are empty; a subject with no
                // description, or a description with no subject, is still sent.
                if ((TextUtils.isEmpty(subject) && TextUtils.isEmpty(description))) {
                    val context = fragment.context
                    val error = fragment.getString(R.string.please_provice_valid_input)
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
                    val view  = fragment.requireView().findViewById<AppCompatEditText>(R.id.etSubject)
                    // The keyboard is hidden using the subject field's window token, with no extra
                    // hide flags.
                    val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.hideSoftInputFromWindow(view.windowToken, 0)
                    val repo = fragment.viewModel.repo
                    // The Application from the view model is used for the network check, strings,
                    // preferences and the request, so the callback gets that context rather than
                    // the fragment's.
                    val context = fragment.viewModel.getApplication<Application>()
                    if (NetworkUtility.isDeviceOnLine(context)) {
                        // The repo is marked as loading with this message before the request is
                        // queued.
                        repo.setLoading(context.getString(R.string.submitting_feedback))
                        val environment = PreferencesManager.getInstance(context)?.environment
                        val userEmail = PreferencesManager.getInstance(context)?.userEmail
                        val params: MutableMap<String, String?> = HashMap()
                        params["subject"] = subject
                        params["message"] = description
                        // When no e-mail is stored, an empty string is sent for both email and
                        // username instead of null.
                        params["email"] = userEmail ?: ""
                        params["username"] = userEmail ?: ""
                        // The device text starts with a space: brand X, device Y and model Z give
                        // " X Y (Z)".
                        params["device_type"] =
                                " " + Build.BRAND + " " + Build.DEVICE + " (" + Build.MODEL + ")"
                        params["device_version"] = "Android (SDK ${Build.VERSION.SDK_INT})"
                        params["app_version"] = context.getString(R.string.version_part) +
                                " 3.0.11(23) [" + environment?.envName + "]"
                        // enqueue sends the request asynchronously and the callback reports the
                        // result to the repo; if getInstance or submitFeedback returns null, the
                        // chain is skipped and no request is made.
                        OAuthApiClientHelper.getInstance(context)?.submitFeedback(params)?.enqueue(FeedbackSubmitCallback(repo, context))
                    } else {
                        // When offline, loading is cleared directly on the repo's LiveData and the
                        // error is recorded with the toast display style and the network error
                        // type.
                        repo.isLoading.value = false
                        val error = context.getString(R.string.network_unavailable)
                        repo.setError(error, java.lang.Exception("No network"), ErrorShow.TOAST, ErrorType.NETWROK)
                    }
                }
            }
            // Both fields are cleared before the form is shown again, so the next submit starts
            // from empty input.
            1 -> {
                //Back to submit feedback form
                fragment.requireView().findViewById<AppCompatEditText>(R.id.etSubject).text?.clear()
                fragment.requireView().findViewById<AppCompatEditText>(R.id.etDescription).text?.clear()
                fragment.requireView().findViewById<ConstraintLayout>(R.id.layoutFeedbackForm).visibility = View.VISIBLE
                fragment.requireView().findViewById<ConstraintLayout>(R.id.layoutFeedbackSuccess).visibility = View.GONE
            }
            2 -> {
                //Send feedback by e-mail
                val context = fragment.context
                if (context != null) {
                    val subject: String
                    val appCompatTextView = fragment.requireView().findViewById<AppCompatEditText>(R.id.etSubject)
                    // An empty subject falls back to the localized feedback string, while the body
                    // may stay empty.
                    if ((appCompatTextView.text.toString().isEmpty()))
                        subject = fragment.getString(R.string.feedback)
                    else subject = appCompatTextView.text.toString()
                    val appCompatTextView1 = fragment.requireView().findViewById<AppCompatEditText>(R.id.etDescription)
                    val bodyMsg = appCompatTextView1.text.toString()
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:") // only email apps should handle this
                        putExtra(Intent.EXTRA_EMAIL, arrayOf("app-support@vendor.example"))
                        putExtra(Intent.EXTRA_SUBJECT, subject)
                        putExtra(Intent.EXTRA_TEXT, bodyMsg)
                    }
                    // resolveActivity returns null when no installed app handles the mailto
                    // intent, and then the tap does nothing instead of throwing
                    // ActivityNotFoundException.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                }
            }
        }
    }
}
