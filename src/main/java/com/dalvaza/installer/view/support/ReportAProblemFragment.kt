/*
 * Lets the user describe a problem and send it, or send logs alone, through ReportSender, and
 * records an analytics event for each action. The text field drives the UI: a text watcher enables
 * the send button only for non-blank input, and a focus listener shows the hint only while the
 * field is empty and unfocused. A submit sets canShowToast, which onStart consumes to show the
 * email response toast once, and onCreateView resets it so a new view starts without it. Both send
 * paths do nothing with ReportSender when the fragment has no context.
 */
package com.dalvaza.installer.view.support

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.internal.StabilityInferred
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentReportProblemBinding
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.logging.ReportSender
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import timber.log.Timber

@StabilityInferred(parameters = 0)
class ReportAProblemFragment : BaseFragment() {
    private lateinit var binding: FragmentReportProblemBinding
    /**
     * Set only by a submit and cleared after the toast shows, so the toast appears at most once
     * per submit, the next time onStart runs.
     */
    private var canShowToast  =false
    /**
     * Sends logs with no description. The "Email_sent_status" event is logged only when a context
     * is present, but "Report_problem_selected" is always logged, both with empty bundles.
     */
    private fun sendLogs(){
        Timber.i("Report a problem from UI : started")
        context?.let {
            ReportSender().sendLogsReport(it)
            Bundle().also { bundle ->
                logEvent("Email_sent_status", bundle)
            }
        }
        Bundle().also { bundle ->
            logEvent("Report_problem_selected", bundle)
        }
    }

    @SuppressLint("WrongConstant")
    private fun submitButtonClicked() {
        // Clearing the text afterwards fires the watcher, which disables the send button, and
        // clearing focus fires the focus listener, which restores the hint because the field is
        // now empty.
        context?.let {
            canShowToast = true
            val reportSender = ReportSender()
            val input = requireView().findViewById<AppCompatEditText>(R.id.etProblem)
            // Gets the raw text without trimming, so leading and trailing spaces are sent as
            // typed.
            reportSender.sendLogsReport(it, input.text.toString(), this)
            Bundle().also { bundle -> logEvent("Email_sent_status", bundle) }
            input.text?.clear()
            input.clearFocus()
        }
    }

    private fun updateNavigationBar() {
        binding.tbReportProblem.apply {
            addHeaderTitles(context.getString(R.string.support_report_problem))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentReportProblemBinding.inflate(inflater, container, false)
        // A new view never inherits a pending toast from an earlier view.
        canShowToast = false
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Makes the toast from a submit appear when the fragment next starts rather than at the
        // moment of sending.
        if(canShowToast) {
            Toast.makeText(context, context?.getString(R.string.email_response),
                Toast.LENGTH_LONG).show()
            canShowToast = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a context none of the listeners below are attached.
        context?:return
        updateNavigationBar()

        val reportProblem = requireView().findViewById<AppCompatEditText>(R.id.etProblem)
        reportProblem.hint = context?.getString(R.string.report_problem_desc)
        reportProblem.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                /*Not in use*/
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                /*Not in use*/
            }

            // Trimmed emptiness decides the button, so "  " disables it and " a" enables it. If
            // text is null, null != true is true and the button stays enabled.
            override fun afterTextChanged(p0: Editable?) {
                val btnSend = requireView().findViewById<Button>(R.id.btnSend)
                btnSend.isEnabled = requireView().findViewById<AppCompatEditText>(R.id.etProblem).text?.trim()
                    ?.isEmpty() != true
            }
        })
        // Whitespace-only text counts as non-empty here, so the hint stays hidden on blur even
        // though the send button is disabled.
        reportProblem.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                if (reportProblem.text?.length == 0){
                    reportProblem.hint = context?.getString(R.string.report_problem_desc)
                } else {
                    reportProblem.hint = ""
                }
            } else {
                reportProblem.hint = ""
            }
        }
       requireView().findViewById<Button>(R.id.btnSend)
            .setOnClickListener {
                val input = requireView().findViewById<AppCompatEditText>(R.id.etProblem)
                // This check covers clicks before any edit, because the watcher only sets the
                // enabled state after the text changes.
                if (input.text!!.trim().isEmpty()) {
                    Utility.showToast(context,
                        getString(R.string.please_provice_valid_input)
                    )
                } else {
                    submitButtonClicked()
                }
            }

        requireView().findViewById<Button>(R.id.btnSendLogs)
            .setOnClickListener {
                sendLogs()
            }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        /*Not in use*/
    }

    companion object {
        fun newInstance(): ReportAProblemFragment {
            return ReportAProblemFragment()
        }
    }
}
