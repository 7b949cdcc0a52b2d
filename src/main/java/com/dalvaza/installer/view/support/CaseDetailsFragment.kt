/*
 * Shows the details of one support case, read through SupportCaseViewModel, and reports loading
 * and error states while it does. onViewCreated reads the case id from the fragment arguments.
 * When the device is online it asks the view model for that case and fills a set of label/value
 * rows from the result. When offline it shows a no-data message and a snackbar. onActivityCreated
 * then observes the view model's loading and error streams, which drive a progress dialog held in
 * the shared Utility.progresDialog field, plus toasts or error dialogs. The viewModel field must
 * be assigned in onViewCreated before onActivityCreated reads it.
 */
package com.dalvaza.installer.view.support

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CaseDetails
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.SupportCaseViewModel
import com.google.android.material.snackbar.Snackbar

import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

class CaseDetailsFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated and read in onActivityCreated; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: SupportCaseViewModel

    /**
     * Left empty, so connectivity changes have no effect here; whether to fetch is decided only
     * once, in onViewCreated.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_cases_details, container, false)
        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Runs the fetch, fills the rows and sets the toolbar; everything is tied to
     * viewLifecycleOwner so updates stop once the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, not to the activity.
        viewModel = ViewModelProvider(this).get(SupportCaseViewModel::class.java)
        Timber.i("CaseDetailsFragment loaded")
        //get cases id passed from case list fragment
        var parcelCaseId = arguments?.getString("PARCEL_CASE_DETAILS")
        Timber.i("Case Id : $parcelCaseId")
        // If the argument is missing, toString on the null value gives the text "null", and that
        // text is what reaches the view model.
        var caseId = parcelCaseId.toString()
        //if online get case details
        if (NetworkUtility.isDeviceOnLine(context)) {
            // The request is sent before the observer is attached; the observer gets whatever the
            // repository posts later, and also a value that is already set, if there is one.
            viewModel.getCasesDetails(caseId)
            // The observer is attached straight to the repository's LiveData exposed through the
            // view model.
            viewModel.repo.caseDetailsResponse.observe(viewLifecycleOwner, object :
                Observer<CaseDetails?> {
                override fun onChanged(details: CaseDetails?) {
                    // A null emission skips every UI update, yet still reaches the "fetched" log
                    // line below.
                    details?.let {
                        // Passing true shows the details layout and hides the no-data text.
                        showDetailsUI(true)
                        //update UI with case details
                        view.findViewById<View>(R.id.layoutSiteName)?.let {
                            it.findViewById<TextView>(R.id.tvLable)?.text =
                                getString(R.string.site)
                        }
                        view.findViewById<View>(R.id.layoutSiteName)?.let {
                            // orEmpty turns a null field into an empty string, so a null site name
                            // displays as " : ".
                            it.findViewById<TextView>(R.id.tvValue)?.text =
                                " : " + details.siteName.orEmpty()
                        }
                        view.findViewById<View>(R.id.layoutSiteId)?.let {
                            it.findViewById<TextView>(R.id.tvLable)?.text =
                                getString(R.string.site_id)
                        }
                        view.findViewById<View>(R.id.layoutSiteId)?.let {
                            it.findViewById<TextView>(R.id.tvValue)?.text =
                                " : " + details.siteId.orEmpty()
                        }
                        view.findViewById<View>(R.id.layoutCaseId)?.let {
                            it.findViewById<TextView>(R.id.tvLable)?.text =
                                getString(R.string.CaseID)
                        }
                        view.findViewById<View>(R.id.layoutCaseId)?.let {
                            it.findViewById<TextView>(R.id.tvValue)?.text =
                                " : " + details.caseNumber.orEmpty()
                        }
                        view.findViewById<View>(R.id.layoutDate)?.let {
                            it.findViewById<TextView>(R.id.tvLable)?.text =
                                getString(R.string.date)
                        }
                        view.findViewById<View>(R.id.layoutDate)?.let {
                            // createdDate is turned into text before formatting, so a null date
                            // reaches DateUtils as the text "null".
                            it.findViewById<TextView>(R.id.tvValue)?.text = " : " +
                                    DateUtils.formatCaseCreationDate(details.createdDate.toString())
                        }
                        view.findViewById<View>(R.id.layoutCaseStatus)?.let {
                            it.findViewById<TextView>(R.id.tvLable)?.text =
                                getString(R.string.status)
                        }
                        view.findViewById<View>(R.id.layoutCaseStatus)?.let {
                            it.findViewById<TextView>(R.id.tvValue)?.text =
                                " : " + details.customerStatus.orEmpty()
                        }
                        // Only the status value gets the dusty_orange colour; the other rows keep
                        // the layout's default.
                        view.findViewById<View>(R.id.layoutCaseStatus)?.let {
                            it.findViewById<TextView>(R.id.tvValue)
                                ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.dusty_orange))
                        }

                        Timber.i("Case ID : " + details.caseNumber)
                        Timber.i("Case Status : " + details.customerStatus)
                        Timber.i("Site name : " + details.siteName)
                    }
                    Timber.i("case details fetched")
                }
            })
        } else {
            Timber.i("case details not fetched : network unavailable")
            // Passing false hides the details layout and shows the tvNoData text instead.
            showDetailsUI(false)
            // LENGTH_INDEFINITE keeps the message on screen until it is dismissed or replaced; it
            // is anchored to layoutCaseDetailsParent.
            Snackbar.make(
                requireView().findViewById<ConstraintLayout>(R.id.layoutCaseDetailsParent),
                getString(R.string.network_unavailable),
                Snackbar.LENGTH_INDEFINITE
            )
                .show()
        }
        //to update navigation bar name and back button
        parcelCaseId?.apply {
            // apply returns its non-null receiver, so the elvis fallback to the support-cases
            // title runs only when the case id argument is absent.
            updateNavigationBar(this)
        } ?: updateNavigationBar(getString(R.string.support_cases))

    }

    /**
     * The flag chooses which of two views is visible: true shows CaseDetailsLayout and hides
     * tvNoData, and false does the reverse. It needs the view to exist, because requireView throws
     * otherwise.
     */
    fun showDetailsUI(error: Boolean) {
        if (error) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.CaseDetailsLayout).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.CaseDetailsLayout).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        }
    }

    /**
     * Set up the navigation bar
     * @param caseId
     */
    fun updateNavigationBar(caseId: String) {
        // Puts the case id into the EnToolbar header and makes its navigation icon trigger the
        // activity's back handling. The cast fails if tbCaseDetails is not an EnToolbar.
        val toolbar = (requireView().findViewById(R.id.tbCaseDetails) as EnToolbar)
        toolbar.addHeaderTitles(caseId)
        //set the back button
        toolbar.setNavigationIcon(R.drawable.ic_back)
        //handle the click on back button
        toolbar.setNavigationOnClickListener {
            //go back to case list fragment
            activity?.onBackPressed()
        }
    }

    /**
     * Attaches the loading and error observers; it relies on viewModel already being set by
     * onViewCreated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A non-null message shows the progress dialog or updates its text, and null closes it.
        // For example, "Loading" then "Fetching" creates one dialog and only changes its text; a
        // following null dismisses it.
        viewModel.loading.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(message: String?) {
                val context: Context? = activity
                if (message != null) {
                    // A new dialog is built only when none exists or the current one is hidden, so
                    // repeated messages reuse the dialog that is already showing.
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        if (context != null) {
                            Utility.progresDialog = Dialog(context)
                        }
                        if (Utility.progresDialog != null) {
                            Utility.progresDialog!!.setCancelable(false)
                        }
                        if (Utility.progresDialog != null) {
                            Utility.progresDialog!!.setContentView(R.layout.progress_bar_layout)
                        }
                        // A failure to show, for instance when the window is gone, is printed
                        // rather than allowed to crash the observer.
                        try {
                            if (Utility.progresDialog != null) {
                                Utility.progresDialog!!.show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // The text is written even when the dialog was reused, so the latest message
                    // is always what is displayed.
                    if (null != Utility.progresDialog) {
                        val tvMessage: AppCompatTextView? =
                            Utility.progresDialog!!.findViewById(R.id.tvMessage)
                        tvMessage?.text = message
                    }
                } else {
                    try {
                        if (null != Utility.progresDialog && Utility.progresDialog!!.isShowing
                        ) {
                            Utility.progresDialog!!.dismiss()
                        }
                    } catch (ignore: IllegalArgumentException) {
                    } finally {
                        // The shared reference is cleared even when dismiss throws, so the next
                        // non-null message builds a fresh dialog.
                        Utility.progresDialog = null
                    }
                }
            }
        })
        // Error events are routed by the ordinal of error.show.
        viewModel.error.observe(viewLifecycleOwner, object : Observer<Error> {
            override fun onChanged(error: Error) {
                if (error != null) {
                    // 0: toast over the fragment, 1: error dialog over the activity
                    when (error.show.ordinal) {
                        0 -> {
                            // A toast needs both a context and a non-empty message; an error with
                            // an empty message is dropped silently.
                            if (context != null && !TextUtils.isEmpty(error.message)) {
                                try {
                                    Toast.makeText(
                                        context,
                                        error.message,
                                        Toast.LENGTH_LONG
                                    ).show()
                                } catch (e: java.lang.Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        1 -> {
                            val errorDialogFragment = ErrorDialogFragment()
                            // The title is chosen by error type: ENVOY errors get the envoy_error
                            // string and every other type gets server_error.
                            errorDialogFragment.mTitle = getString(
                                if (error.type === ErrorType.ENVOY
                                ) R.string.envoy_error else R.string.server_error
                            )
                            errorDialogFragment.mDescription = error.message
                            errorDialogFragment.mPositiveButton = getString(R.string.okay)
                            val manager: FragmentManager? =
                                getActivity()?.getSupportFragmentManager()
                            try {
                                // The dialog instance was created just above, so this check passes
                                // on each event and every error opens its own dialog.
                                if (!errorDialogFragment.isAdded()) {
                                    if (manager != null) {
                                        // With cancelling disabled, the dialog can only be closed
                                        // with its positive button.
                                        errorDialogFragment.isCancelable = false
                                        errorDialogFragment.show(manager, "")
                                    }
                                    // Forces the show transaction to run at once instead of
                                    // waiting for the next frame.
                                    manager?.executePendingTransactions()
                                }
                            } catch (e: java.lang.Exception) {
                                // Failures such as showing after state is saved are logged, not
                                // rethrown.
                                Timber.e(e.getLocalizedMessage())
                            }
                        }
                    }
                }
            }
        })
    }

}
