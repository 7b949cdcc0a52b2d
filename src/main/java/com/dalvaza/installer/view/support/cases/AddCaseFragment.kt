/*
 * Drives a support-case form in which the user picks a site by name, enters a subject and
 * description, and submits a case. Site search runs after typing pauses or on the keyboard search
 * action. SupportCaseViewModel exposes LiveData for loading, errors, search results, a bearer
 * token and the created case, and the fragment observes each one. Submitting validates the fields,
 * then fetches a token from the stored email and password, saves it, and only then creates the
 * case. A successful reply swaps the form views for the success views that show the case number.
 */
package com.dalvaza.installer.view.support.cases

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.google.android.material.snackbar.Snackbar
import timber.log.Timber
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.view.custom.CustomToolbar

/**
 * Each of these view accessors calls requireView().findViewById on every access, so no view is
 * cached. Using one before onCreateView returns, or after the view is destroyed, throws
 * IllegalStateException.
 */
private val Fragment.layoutFeedbackForm: ConstraintLayout
    get() = requireView().findViewById(R.id.layoutFeedbackForm)

private val Fragment.etSiteId: AppCompatEditText
    get() = requireView().findViewById(R.id.etSiteId)

private val Fragment.etSiteName: AppCompatEditText
    get() = requireView().findViewById(R.id.etSiteName)

private val Fragment.tbAddCase: CustomToolbar
    get() = requireView().findViewById(R.id.tbAddCase)

private val Fragment.scrollCaseForm: NestedScrollView
    get() = requireView().findViewById(R.id.scrollCaseForm)

private val Fragment.layoutCreateCaseForm: ConstraintLayout
    get() = requireView().findViewById(R.id.layoutCreateCaseForm)

private val Fragment.btnSubmitCase: Button
    get() = requireView().findViewById(R.id.btnSubmitCase)

private val Fragment.scrollSucessForm: NestedScrollView
    get() = requireView().findViewById(R.id.scrollSucessForm)

private val Fragment.layoutCaseSuccessForm: ConstraintLayout
    get() = requireView().findViewById(R.id.layoutCaseSuccessForm)

private val Fragment.btnCaseDone: Button
    get() = requireView().findViewById(R.id.btnCaseDone)

private val Fragment.recylerviewSiteName: RecyclerView
    get() = requireView().findViewById(R.id.recylerviewSiteName)

private val Fragment.tvSiteSearchCharLimit: TextView
    get() = requireView().findViewById(R.id.tvSiteSearchCharLimit)

private val Fragment.pbSearchSite: ProgressBar
    get() = requireView().findViewById(R.id.pbSearchSite)

private val Fragment.tvSearchNotFound: TextView
    get() = requireView().findViewById(R.id.tvSearchNotFound)

private val Fragment.etSubject: AppCompatEditText
    get() = requireView().findViewById(R.id.etSubject)

private val Fragment.etCaseDescription: AppCompatEditText
    get() = requireView().findViewById(R.id.etCaseDescription)

private val Fragment.tvCaseStatusDesc: TextView
    get() = requireView().findViewById(R.id.tvCaseStatusDesc)

private val Fragment.caseId: TextView
    get() = requireView().findViewById(R.id.caseId)

private val Fragment.caseNumber: TextView
    get() = requireView().findViewById(R.id.caseNumber)

private val Fragment.layout_cases: ConstraintLayout
    get() = requireView().findViewById(R.id.layout_cases)

private val Fragment.tilCaseDesc: TextView
    get() = requireView().findViewById(R.id.tilCaseDesc)

private val Fragment.tilSubject: View
    get() = requireView().findViewById(R.id.tilSubject)

/**
 * The fragment is its own Runnable, so the debounce Handler can post and cancel the search by
 * passing this.
 */
class AddCaseFragment : BaseFragment(), Runnable {


    private lateinit var viewModel: SupportCaseViewModel
    // Kept in a field so the result adapter can detach it while filling in a picked site.
    // Otherwise setText would clear the id and schedule another search.
    private var siteTextWatcher: TextWatcher? = null
    // Created on the main looper in onViewCreated. The watcher reaches it through a safe call, so
    // nothing is posted while it is null.
    private var deBouncer: Handler? = null

    // Filled from the SITE_ID argument. Only a value above 0 is written into the id field.
    private var siteId = 0L
    // Chooses between the case wording and the load control kit wording for the toolbar title, the
    // description hint, the submit label and the subject field's visibility. newInstance sets it
    // directly on the instance rather than through arguments.
    private var deviceType: DeviceType = DeviceType.ENVOY
    // Filled from the SITE_Name argument. An empty value or the literal NA leaves the name field
    // empty.
    private var siteName = ""

    companion object {
        fun newInstance(deviceType: DeviceType = DeviceType.ENVOY): AddCaseFragment {
            return AddCaseFragment().apply {
                this.deviceType = deviceType
            }
        }
    }

    /**
     * Method to create new case
     */
    private fun createNewCase(siteId: String, caseSubject: String, caseDesc: String) {
        // The form switches to the success views only when the reply is non-null, its status
        // equals "success" ignoring case, and caseNumber is non-null. Any other reply leaves the
        // form on screen.
        viewModel.createNewCase(siteId, caseSubject, caseDesc).observe(viewLifecycleOwner) { caseDetails ->
            if (caseDetails != null && caseDetails.status.equals("success", true) && caseDetails.caseNumber != null) {
                scrollCaseForm.visibility = View.GONE
                layoutCreateCaseForm.visibility = View.GONE
                btnSubmitCase.visibility = View.GONE

                scrollSucessForm.visibility = View.VISIBLE
                layoutCaseSuccessForm.visibility = View.VISIBLE
                btnCaseDone.visibility = View.VISIBLE

                tvCaseStatusDesc.text = getString(R.string.case_creation_success)
                caseId.text = getString(R.string.CaseID)
                caseNumber.text = caseDetails.caseNumber
                Timber.i("New Cases created : case id - ${caseDetails.caseNumber}")
            }
        }

    }

    /**
     * Method to search site name/id
     */
    private fun searchSiteDetails(textToSearch: String) {
        // Offline, the spinner is hidden and a toast is shown instead of a search. Online, the
        // spinner stays visible until updateSearchResultUI hides it when siteSearchResponse emits.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            showSearchIndicator(false)
            Timber.i("search site name/id query failed : no network")
            Utility.showToast(context, getString(R.string.network_unavailable), Toast.LENGTH_LONG)
        } else {
            Timber.i("search site name/id query excution started ")
            showSearchIndicator(true)
            viewModel.searchSitebyNameId(textToSearch)
        }
    }

    private fun showSearchCharLimitError(isShow: Boolean) {
        if (isShow) {
            tvSiteSearchCharLimit.visibility = View.VISIBLE
        } else {
            tvSiteSearchCharLimit.visibility = View.GONE
        }
    }

    private fun showSearchIndicator(isShow: Boolean) {
        Timber.i("showSearchIndicator : isShow - %s", isShow)
        pbSearchSite.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun showSearchResultNotFoundError(isShow: Boolean) {
        if (isShow) {
            tvSearchNotFound.visibility = View.VISIBLE
        } else {
            tvSearchNotFound.visibility = View.GONE
        }
    }

    /**
     * Searches for the typed site name/id once it is longer than 3 characters,
     * otherwise shows the character limit hint (red when triggered from the keyboard search action)
     */
    private fun searchSiteFromUI(siteName: String, type: Int) {
        // Blank or whitespace-only input does nothing and leaves the previous hints and list as
        // they were.
        if (siteName.trim().isNotEmpty()) {
            Timber.i("Search string : %s", siteName)
            // The trimmed text must have at least 4 characters, so "ab12" searches while "abc"
            // hides the list and shows the length hint.
            if (siteName.trim().length > 3) {
                showSearchResultNotFoundError(false)
                showSearchCharLimitError(false)
                searchSiteDetails(siteName.trim())
            } else {
                recylerviewSiteName.visibility = View.GONE
                showSearchResultNotFoundError(false)
                showSearchCharLimitError(true)

                // Type 1 comes from the keyboard search action and colours the hint red. run()
                // passes 0, which colours it black.
                if (type == 1)
                    tvSiteSearchCharLimit
                            .setTextColor(Color.RED)
                else tvSiteSearchCharLimit
                        .setTextColor(Color.BLACK)
            }
        }
    }

    private fun submitCaseRequest() {
        // Validation order is site name, then site id with no not-found or length hint visible,
        // then subject, then description. Each failure shows the same mandatory-fields dialog. The
        // site id is set only by picking a search result or from SITE_ID, and the watcher clears
        // it on every edit. So typed text alone never passes this check.
        if (etSiteName.text.toString().trim().isEmpty()) {
            DialogUtils.showAlertDialog(context, getString(R.string.error), getString(R.string.please_enter_mandatory_fields))
        } else if (etSiteId.text.toString().trim().isNotEmpty() && !tvSearchNotFound.isVisible && !tvSiteSearchCharLimit.isVisible) {
            if (etSubject.text.toString().trim().isEmpty()) {
                DialogUtils.showAlertDialog(context, getString(R.string.error), getString(R.string.please_enter_mandatory_fields))

            } else if (etCaseDescription.text.toString().trim().isEmpty()) {
                DialogUtils.showAlertDialog(context, getString(R.string.error), getString(R.string.please_enter_mandatory_fields))

            } else {
                if (!NetworkUtility.isDeviceOnLine(context)) {

                    view?.let { Snackbar.make(it, getString(R.string.network_unavailable), Snackbar.LENGTH_LONG).show() }
                }
                Timber.i("SubmitCaseRequest begins")
                // The token is requested with the stored email and password. Each is converted
                // with toString(), so a missing preferences instance turns them into the text
                // "null".
                val bearerToken = viewModel.getBearerToken(PreferencesManager.getInstance(context)?.userEmail.toString(), PreferencesManager.getInstance(context)?.userPassword.toString())
                // A null token is ignored. A non-null token is saved as serviceManagerToken even
                // when empty, and only a non-empty token goes on to createNewCase with the trimmed
                // field values.
                bearerToken.observe(viewLifecycleOwner) { token ->
                    token?.let { authenToken ->
                        PreferencesManager.getInstance(context)?.serviceManagerToken = authenToken
                        // Removes the observers registered for this fragment as owner once a token
                        // arrives.
                        bearerToken.removeObservers(this@AddCaseFragment)
                        if (authenToken.isNotEmpty()) {
                            createNewCase(etSiteId.text.toString().trim(), etSubject.text.toString().trim(), etCaseDescription.text.toString().trim())
                        } else {
                            Snackbar.make(layout_cases, getString(R.string.err_authentication), Snackbar.LENGTH_LONG).show()
                            Timber.i("case creation failed : Service manager token error")

                        }
                    }
                }
            }
        } else {
            DialogUtils.showAlertDialog(context, getString(R.string.error), getString(R.string.please_enter_mandatory_fields))
        }
    }

    private fun updateSearchResultUI(response: SystemsListData) {
        Timber.i("search site name/id response size : %s", response.systems?.size)
        showSearchIndicator(false)
        // A null systems list does not compare equal to 0, so it falls through to updateSiteListUI
        // with null.
        if (response.systems?.size == 0) {
            recylerviewSiteName.visibility = View.GONE
            showSearchCharLimitError(false)
            showSearchResultNotFoundError(true)
        } else {
            showSearchResultNotFoundError(false)
            updateSiteListUI(response.systems)
        }

    }

    private fun updateSiteListUI(sysList: ArrayList<EnSystem>?) {
        val recview = recylerviewSiteName
        recview?.let {
            recview.visibility = View.VISIBLE
            // A fresh adapter is built for each result set. Picking a row detaches the watcher,
            // fills the name and id fields, hides the list, and reattaches the watcher. This keeps
            // setText from clearing the id that was just set or posting another search.
            recview.adapter = CaseSiteNameIdAdapter(sysList) { siteDetails ->
                Timber.i("Selected Site name/id - %s", siteDetails?.systemName)
                if (siteTextWatcher != null) etSiteName.removeTextChangedListener(siteTextWatcher)
                etSiteName.setText(siteDetails?.systemName)
                etSiteId.setText(siteDetails?.systemId.toString())
                recylerviewSiteName.visibility = View.GONE
                if (siteTextWatcher != null) etSiteName.addTextChangedListener(siteTextWatcher)

            }

        }
    }



    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onViewCreated, so viewLifecycleOwner is available for the observers
        // below, and the watcher is added only after any preset site name was written. A prefilled
        // name therefore neither clears the id nor triggers a search.
        viewModel = ViewModelProvider(this).get(SupportCaseViewModel::class.java)
        viewModel.apply {
            isLoading.observe(viewLifecycleOwner) { loading ->
                loading?.let {
                    if (it) DialogUtils.showDialog(activity, true, getString(R.string.loading))
                    else DialogUtils.showDialog(activity, false)
                }
            }
            networkError.observe(viewLifecycleOwner) { message ->
                message?.let {
                    // Retry reruns submitCaseRequest from the start, including validation and a
                    // new token request.
                    Snackbar.make(layoutFeedbackForm, it, Snackbar.LENGTH_LONG)
                            .setAction(getString(R.string.retry)) { submitCaseRequest() }.show()
                }
            }
            error.observe(viewLifecycleOwner) { errorData ->
                errorData?.let {
                    DialogUtils.showError(it, requireContext(), activity?.supportFragmentManager)
                }
            }
            siteSearchResponse.observe(viewLifecycleOwner) { sysSearchResponse ->
                sysSearchResponse?.let { updateSearchResultUI(it) }
            }
        }

        // Every edit to the site name clears the site id and moves the pending search 200 ms
        // later. Typing "abcde" quickly therefore produces a single search once typing pauses.
        siteTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                Timber.i(" afterTextChanged : %s", s.toString())
                etSiteId.text?.clear()
                deBouncer?.apply {
                    removeCallbacks(this@AddCaseFragment)
                    postDelayed(this@AddCaseFragment, 200L)
                }
            }
        }

        etSiteName.addTextChangedListener(siteTextWatcher)
        etSiteName.setOnEditorActionListener { _, actionId, _ ->
            var returnValue = false
            // Only the search action is consumed, by returning true. Other editor actions return
            // false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Timber.i(" Site search IME_ACTION_SEARCH : ")
                val cityname = etSiteName.text.toString()
                returnValue = true
                searchSiteFromUI(cityname, 1)
                Utility.hideKeyboard(etSiteName)
            }
            returnValue
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_case, container, false)
    }

    /**
     * The pending debounced search is cancelled so run() cannot touch views after the view is
     * gone.
     */
    override fun onDestroyView() {
        // This comes before super so that no posted run() can reach requireView after the view is
        // gone.
        deBouncer?.removeCallbacks(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateNavigationBar()
        // Recreated for each new view, because onDestroyView only removes callbacks and does not
        // clear the handler.
        deBouncer = Handler(Looper.getMainLooper())
        Timber.i("New Case Fragment loaded")
        // Without arguments neither field is preset, and the site must be chosen through search.
        arguments?.let {
            siteId = it.getLong("SITE_ID")
            siteName = it.getString("SITE_Name") ?: ""
            Timber.i("Create new case for site : $siteId $siteName")
            if (siteId > 0) {
                etSiteId.setText(siteId.toString())
            }

            if (siteName.isNotEmpty() && siteName != "NA") {
                etSiteName.setText(siteName)
            } else {
                // Enabled only when no usable name was passed. With a preset name the field keeps
                // the enabled state set by the layout.
                etSiteName.isEnabled = true
            }
        }

        // The load control kit variant relabels the description and submit button but does not
        // show tilSubject. The other variant shows tilSubject. submitCaseRequest requires a
        // subject in both cases.
        if (deviceType == DeviceType.LOAD_CONTROL_KIT) {
            tilCaseDesc.hint = context?.getString(R.string.details)
            btnSubmitCase.text = context?.getString(R.string.submit)
        } else {
            tilCaseDesc.hint = context?.getString(R.string.description)
            tilSubject.visibility = View.VISIBLE

        }

        // The form starts visible and the success views hidden, the reverse of what createNewCase
        // sets after a successful reply.
        scrollCaseForm.visibility = View.VISIBLE
        layoutCreateCaseForm.visibility = View.VISIBLE
        btnSubmitCase.visibility = View.VISIBLE
        scrollSucessForm.visibility = View.GONE
        layoutCaseSuccessForm.visibility = View.GONE
        btnCaseDone.visibility = View.GONE

        /** Registering case done button click */
        btnCaseDone.setOnClickListener { fragmentManager?.popBackStackImmediate() }

        /** Registering submit case button click */
        btnSubmitCase.setOnClickListener { submitCaseRequest() }


        /** Site Name/Id search Recyler view initialization */
        recylerviewSiteName.layoutManager = LinearLayoutManager(context)
        // An empty placeholder adapter for the list. updateSiteListUI replaces it when results
        // arrive. This callback sets the name and id without detaching the watcher.
        recylerviewSiteName.adapter = CaseSiteNameIdAdapter(ArrayList()) { site ->

            Timber.i("Selected Site name/id %s", site?.systemName)

            etSiteName.setText(site?.systemName)
            etSiteId.setText(site?.systemId.toString())
            recylerviewSiteName.visibility = View.GONE
        }

    }

    fun updateNavigationBar() {
        val toolbar = tbAddCase
        if (deviceType == DeviceType.LOAD_CONTROL_KIT) {
            // The title follows deviceType, and back navigation is handed to the activity.
            toolbar.addHeaderTitles(getString(R.string.write_to_customer_support))
        } else {
            toolbar.addHeaderTitles(getString(R.string.new_case))
        }
        toolbar.setNavigationIcon(R.drawable.ic_back)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
    }

    /**
     * Debounced site search, posted by the site name text watcher
     */
    override fun run() {

        // Uses the current field text rather than the text from when the search was posted, so
        // only the latest input is searched.
        searchSiteFromUI(etSiteName.text.toString().trim(), 0)
    }
}
