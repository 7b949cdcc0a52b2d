/*
 * Shows the details of one support case, taking the case id from the "PARCEL_CASE_DETAILS"
 * argument. onViewCreated creates the SupportCaseViewModel, starts the fetch and sets the toolbar
 * title. onActivityCreated, which the fragment lifecycle calls after onViewCreated, then
 * subscribes to the view model's loading and error streams, so the lateinit viewModel is set
 * before it is read there. When the device is online, each CaseDetails emitted by the case-details
 * LiveData fills the labelled rows through updateUI. When offline, the no-data text replaces the
 * details block and an indefinite snackbar appears, and errors go to a dialog or a toast according
 * to their show mode.
 */
package com.dalvaza.installer.view.support.cases

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.CaseDetails
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.support.CaseUtil
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber

class CaseDetailsFragment : BaseFragment() {

    /**
     * Set in onViewCreated and read by the observers in onActivityCreated and by fetchCaseDetails.
     */
    private lateinit var viewModel: SupportCaseViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_cases_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // A non-null message shows the progress dialog with that text, and a null message hides
        // it.
        viewModel.loading.observe(viewLifecycleOwner, Observer { message ->
            DialogUtils.showDialog(activity, message != null, message)
        })

        // Null errors are ignored, so clearing the error value leaves the screen unchanged.
        viewModel.error.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                showError(it)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model lives as long as the fragment rather than the
        // activity.
        viewModel = ViewModelProvider(this).get(SupportCaseViewModel::class.java)
        Timber.i("CaseDetailsFragment loaded")

        val outletId = arguments?.getString("PARCEL_CASE_DETAILS")
        Timber.i("Case Id : $outletId")

        // A missing argument reaches the fetch as the text "null", while the toolbar below falls
        // back to the support cases title.
        fetchCaseDetails(outletId.toString())

        if (outletId!=null) {
            updateNavigationBar(outletId)
        } else {
            updateNavigationBar(getString(R.string.support_cases))
        }
    }

    /**
     * To fetch case details from server
     */
    private fun fetchCaseDetails(caseId: String) {
        // The network is checked once, when the view is created, and nothing in this fragment
        // retries the fetch after a later reconnect.
        if (NetworkUtility.isDeviceOnLine(context)) {
            // Observed with the view's lifecycle, so updates stop once the view is destroyed, and
            // a null emission only logs.
            viewModel.getCasesDetails(caseId).observe(viewLifecycleOwner, Observer {

                //show/update case details
                it?.let {
                    updateUI(it)
                }

                Timber.i("case details fetched")
            })
        } else {
            Timber.i("case details not fetched : network unavailable")
            showDetailsUI(false)

            // The snackbar is anchored to the root layout and stays until dismissed, since
            // LENGTH_INDEFINITE has no timeout.
            val lytError = requireView().findViewById<ConstraintLayout>(R.id.layoutCaseDetailsParent)

            val snackBar = Snackbar.make(
                lytError, getString(R.string.network_unavailable),
                Snackbar.LENGTH_INDEFINITE
            )
            snackBar.show()
        }
    }

    /**
     * To show case details in UI
     */
    private fun updateUI(caseDetails: CaseDetails) {

        showDetailsUI(true)

        // Each row is an included layout that reuses the tvLable and tvValue ids, so the row
        // container is found first and the ids are searched inside it; the view?. chain skips
        // every write if the view is gone.
        view?.findViewById<View>(R.id.layoutSiteName)?.findViewById<TextView>(R.id.tvLable)?.text =
            getString(R.string.site)
        view?.findViewById<View>(R.id.layoutSiteName)?.findViewById<TextView>(R.id.tvValue)?.text =
            CaseUtil.validateValue(caseDetails.siteName)

        view?.findViewById<View>(R.id.layoutSiteId)?.findViewById<TextView>(R.id.tvLable)?.text =
            getString(R.string.site_id)
        view?.findViewById<View>(R.id.layoutSiteId)?.findViewById<TextView>(R.id.tvValue)?.text =
            CaseUtil.validateValue(caseDetails.siteId)

        view?.findViewById<View>(R.id.layoutCaseId)?.findViewById<TextView>(R.id.tvLable)?.text =
            getString(R.string.CaseID)
        view?.findViewById<View>(R.id.layoutCaseId)?.findViewById<TextView>(R.id.tvValue)?.text =
            CaseUtil.validateValue(caseDetails.caseNumber)

        view?.findViewById<View>(R.id.layoutDate)?.findViewById<TextView>(R.id.tvLable)?.text =
            getString(R.string.date)
        // createdDate passes through toString() before formatting, so a null date reaches the
        // formatter as the text "null".
        view?.findViewById<View>(R.id.layoutDate)?.findViewById<TextView>(R.id.tvValue)?.text =
            DateUtils.formatCaseCreationDate(caseDetails.createdDate.toString())

        view?.findViewById<View>(R.id.layoutCaseStatus)?.findViewById<TextView>(R.id.tvLable)?.text =
            getString(R.string.status)
        view?.findViewById<View>(R.id.layoutCaseStatus)?.findViewById<TextView>(R.id.tvValue)?.text =
            CaseUtil.getCaseStatus(context, caseDetails)
        // Only the status value gets the accent color, and the other rows keep the layout's
        // default.
        view?.findViewById<View>(R.id.layoutCaseStatus)?.findViewById<TextView>(R.id.tvValue)?.setTextColor(
            ContextCompat.getColor(
                context!!, R.color.dusty_orange
            )
        )

        Timber.i("Case ID : ${caseDetails.caseNumber}")
        Timber.i("Case Status : ${caseDetails.customerStatus}")
        Timber.i("Site name : ${caseDetails.siteName}")
    }

    /**
     * To show case details UI component
     */
    fun showDetailsUI(showData: Boolean) {
        // The two views toggle as a pair, so exactly one of the details block and the no-data text
        // is visible.
        if (showData) {
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.CaseDetailsLayout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.CaseDetailsLayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
        }
    }

    /**
     * To set case id to header
     */
    fun updateNavigationBar(caseId: String) {
        // The back icon hands off to the activity's back handling instead of managing the fragment
        // stack here.
        val enToolbar = requireView().findViewById<EnToolbar>(R.id.tbCaseDetails)
        enToolbar.addHeaderTitles(caseId)
        enToolbar.setNavigationIcon(R.drawable.ic_back)
        enToolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * To show error message to user
     */
    private fun showError(error: Error) {
        // Errors with any other show mode are dropped without feedback.
        when (error.show) {
            ErrorShow.DIALOG -> {
                val dialog = ErrorDialogFragment().apply {
                    // ENVOY errors get their own title, and every other type is labelled a server
                    // error.
                    mTitle = if (error.type == ErrorType.ENVOY) this@CaseDetailsFragment.getString(R.string.envoy_error) else this@CaseDetailsFragment.getString(R.string.server_error)
                    mDescription = error.message
                    mPositiveButton = this@CaseDetailsFragment.getString(R.string.ok)
                    mPositiveButtonColor = R.color.dusty_orange
                }
                DialogUtils.launchDialog(dialog, activity?.supportFragmentManager, "")
            }
            ErrorShow.TOAST -> {
                Utility.showToast(context, error.message)
            }
            else -> {}
        }
    }

    companion object {
        /**
         * Sets no arguments, so a fragment made here has no case id and shows the support cases
         * title.
         */
        fun newInstance(): CaseDetailsFragment {

            return CaseDetailsFragment()
        }
    }

    /**
     * Left empty, so connectivity changes after creation neither refetch nor hide the offline
     * snackbar.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }
}
