/*
 * Collects access request details and submits them through a fragment-scoped SupportViewModel,
 * then reacts to its LiveData. The loading stream shows the progress dialog while its message is
 * non-null, a true requestSystemAccess opens a success dialog, and a non-null systemAccessError
 * opens an error dialog. Observers are tied to viewLifecycleOwner, so they stop when the view is
 * destroyed. The viewModel must be assigned before the submit listener can run, which
 * onViewCreated handles by setting it before any click can happen.
 */
package com.dalvaza.installer.view.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import timber.log.Timber

@StabilityInferred(parameters = 0)
class RequestSystemAccessFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, and read by the click handler and the observers.
     */
    private lateinit var viewModel: SupportViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_system_access, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after the view exists, because it looks up the toolbar with requireView.
        updateNavigationBar()

        // Scoped to this fragment, so the same instance is reused for as long as the fragment
        // lives.
        viewModel = ViewModelProvider(this).get(SupportViewModel::class.java)
        requireView().findViewById<Button>(R.id.btnSubmit)
            .setOnClickListener {
                val envoyDetails = requireView().findViewById<AppCompatEditText>(R.id.etEnvoyDetails)
                // Blank or whitespace-only input such as "   " shows a toast instead of
                // submitting, while the untrimmed text is what gets submitted.
                if(envoyDetails.text!!.trim().isEmpty()){
                    Utility.showToast(context,
                        getString(R.string.please_provice_valid_input))
                }else {
                    submitButtonClicked(envoyDetails.text.toString())
                }
            }

        viewModel.loading.observe(viewLifecycleOwner) { message ->
            DialogUtils.showDialog(activity, message != null, message)
        }

        viewModel.requestSystemAccess.observe(viewLifecycleOwner) { isSucceeded ->
            Timber.i("Success or failure")
            // Null and false are both ignored, so a failed request only surfaces through
            // systemAccessError.
            if (isSucceeded == true) {
                showRequestAccessSuccessAlert()
            }
        }

        viewModel.systemAccessError.observe(viewLifecycleOwner) { message ->
            Timber.i("failure")
            message?.let {
                showRequestAccessErrorAlert(it)
            }
        }
    }

    private fun submitButtonClicked(details: String) {
        // Forwards the request only while the fragment is attached to a context.
        context?.let {
            viewModel.sendRequestSystemAccess(details)
        }
    }

    private fun updateNavigationBar() {
        requireView().findViewById<EnToolbar>(R.id.tbSystemAccess).apply {
            addHeaderTitles(context.getString(R.string.support_request_system_access))
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    companion object {
        fun newInstance(): RequestSystemAccessFragment {
            return RequestSystemAccessFragment()
        }
    }

    /**
     * Shows the message from the view model, and the OK button only dismisses the dialog, leaving
     * the user on this screen to retry.
     */
    fun showRequestAccessErrorAlert(message: String) {
        val dialog = ErrorDialogFragment()
        dialog.mErrorIcon = R.drawable.ic_error
        dialog.mTitle = getString(R.string.error)
        dialog.mDescription = message
        dialog.mPositiveButton = getString(R.string.ok)
        dialog.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
            override fun onPositiveButtonClicked() {
                dialog.dismiss()
            }
        }
        // The error and success dialogs are launched under the same tag, the class's simple name.
        DialogUtils.launchDialog(dialog, activity?.supportFragmentManager,
            RequestSystemAccessFragment::class.java.simpleName)
    }

    /**
     * Confirms the request was sent, and OK leaves the screen through the activity's back handling
     * rather than only dismissing the dialog.
     */
    fun showRequestAccessSuccessAlert() {
        val dialog = ErrorDialogFragment()
        dialog.mErrorIcon = R.drawable.ic_success_icon_green
        dialog.mTitle = getString(R.string.success)
        dialog.mDescription = getString(R.string.request_system_access_sent)
        dialog.mPositiveButton = getString(R.string.ok)
        dialog.mPositiveButtonColor = R.color.dusty_orange
        dialog.positiveClickListener = object : ErrorDialogFragment.PositiveClickListener {
            override fun onPositiveButtonClicked() {
                activity?.onBackPressed()
            }
        }
        DialogUtils.launchDialog(dialog, activity?.supportFragmentManager,
            RequestSystemAccessFragment::class.java.simpleName)
    }
}
