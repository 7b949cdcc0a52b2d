/*
 * Shows a form for opening a support case: a site name field with a delayed search, a site id
 * field, a subject and a description, which are checked and then sent through
 * SupportCaseViewModel. Each edit of the site name clears the site id and re-posts the fragment
 * itself, as a Runnable, on deBouncer 200 ms later; run() then calls searchSiteFromUI, and a
 * picked result writes both the name and the id back into the form. Submitting, started by
 * CaseFormClickListener with key 1, first fetches a bearer token, then creates the case and swaps
 * the form panels for a success panel. onViewCreated must run before onActivityCreated, because
 * the Handler it creates is what the text watcher attached later posts to. The loading dialog
 * lives in the static Utility.progresDialog, so other screens that use it share it.
 */
package com.dalvaza.installer.view.support

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.CaseSiteNameIdAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.CustomToolbar
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.viewmodel.SupportCaseViewModel
import com.google.android.material.snackbar.Snackbar

import timber.log.Timber
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Implements Runnable so that the fragment itself is the delayed search task;
 * removeCallbacks(this) on deBouncer cancels any pending search.
 */
class AddCaseFragment : BaseFragment() ,Runnable{
    /**
     * ViewModel
     */
    lateinit var viewModel: SupportCaseViewModel

    /**
     * Stays null until onViewCreated creates it, so every use goes through a safe call.
     */
    private var deBouncer : Handler? = null;

    /**
     * Taken from the "SITE_ID" argument; Bundle.getLong gives 0 when the key is missing, and the
     * field is only filled when the value is above 0.
     */
    private var siteId: Long=0
    /**
     * Taken from the "SITE_Name" argument; an empty value and the literal "NA" are both treated as
     * no site name.
     */
    private var siteName: String ? = ""

    //Text watcher
    private var siteTextWatcher: TextWatcher? =null

    /**
     * On activity created
     *
     * @param savedInstanceState saved instance state
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProvider(this) ties the view model to this fragment, so it keeps its state
        // across configuration changes for as long as the fragment exists.
        viewModel = ViewModelProvider(this).get(SupportCaseViewModel::class.java)

        /*
         * Loading Status Observer
         */
        viewModel.isLoading
            ?.observe(viewLifecycleOwner, Observer { aBoolean ->
                if (aBoolean != null) {
                    if (aBoolean) {
                        // Show the shared progress dialog, creating it when none is showing
                        val currentActivity = activity
                        val message = getString(R.string.loading)
                        val progresDialog = Utility.progresDialog
                        // If another screen already has the shared dialog showing, no new one is
                        // made and only its message is replaced below; if there is no activity,
                        // the setup calls on a null dialog are skipped.
                        if (progresDialog == null || !progresDialog.isShowing) {
                            if (currentActivity != null) {
                                Utility.progresDialog = Dialog(currentActivity)
                            }
                            Utility.progresDialog?.setCancelable(false)
                            Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                            // Any exception from show() is printed and ignored, so a failed
                            // display does not stop the observer.
                            try {
                                Utility.progresDialog?.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        Utility.progresDialog?.findViewById<TextView>(R.id.tvMessage)?.text = message
                    } else {
                        // The finally block clears the static reference in every case, even when
                        // dismiss throws IllegalArgumentException, so the next true value builds a
                        // new dialog.
                        try {
                            val progresDialog = Utility.progresDialog
                            if (progresDialog != null && progresDialog.isShowing) {
                                progresDialog.dismiss()
                            }
                        } catch (e: IllegalArgumentException) {
                        } finally {
                            Utility.progresDialog = null
                        }
                    }
                }
            })

        /*
          * Network Error Observer
          */
        viewModel.networkError.observe(viewLifecycleOwner, Observer { s ->
            if (s != null) {
                // Retry calls submitCaseRequest again from the start, so the fields are validated
                // again and a new token is fetched.
                Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.layoutFeedbackForm)
                    , s, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry)) { submitCaseRequest() }
                    .show()
            }
        })

        /*
         * Error Observer
         */
        viewModel.error.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                showErrorDialog(it)
            }
        })

        //Site name search text field listener
        siteTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
            // Clearing the site id on every edit means an id picked earlier is never kept together
            // with a site name that was typed afterwards.
            override fun afterTextChanged(s: Editable) {
                Timber.i(" afterTextChanged : $s")
                val etSiteId: EditText = requireView().findViewById(R.id.etSiteId)
                etSiteId.text?.clear()
                // Removing before posting keeps at most one search pending. For example, typing
                // four characters with less than 200 ms between keys leaves only the last post, so
                // one search runs 200 ms after the last key.
                deBouncer?.removeCallbacks(this@AddCaseFragment)
                deBouncer?.postDelayed(this@AddCaseFragment, 200L)
            }
        };
        requireView().findViewById<EditText>(R.id.etSiteName).addTextChangedListener(siteTextWatcher);
        // The keyboard search action runs the search at once with actionMode 1, which turns a
        // too-short message red, and then hides the soft keyboard.
        requireView().findViewById<EditText>(R.id.etSiteName).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                var isProcessed = false;
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        isProcessed = true;
                        Timber.i(" Site search IME_ACTION_SEARCH : ")
                        searchSiteFromUI(requireView().findViewById<EditText>(R.id.etSiteName).text.toString(), 1)
                        val view = requireView().findViewById<EditText>(R.id.etSiteName)
                        val imm= view.context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                        if(imm != null) {
                            (imm as InputMethodManager?)!!.hideSoftInputFromWindow(view.windowToken, 0)

                        }


                    }
                };
                // Returns true only for IME_ACTION_SEARCH; other actions return false and are left
                // to the default handling.
                return isProcessed;
            }

        })

    }

    /**
     * Connectivity changes are ignored on this screen; the search and submit paths check
     * NetworkUtility themselves.
     */
    override fun onConnectivityChange(isNetworkConnected: Boolean, tag: NetworkCallbackState) {
        //no need to take any action
    }

    /**
     * On create view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_add_case, container, false)
    }

    override fun onDestroy() {
        // Pending searches are removed here as well as in onDestroyView, so none runs without a
        // view.
        deBouncer?.removeCallbacks(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        // run() reads the view through requireView, which throws when the view is gone, so a
        // pending search has to be cancelled before the view is destroyed.
        deBouncer?.removeCallbacks(this)
        super.onDestroyView()
    }

    /**
     * On view created
     *
     * @param view               view
     * @param savedInstanceState saved instance state
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CustomToolbar>(R.id.tbAddCase).apply {
            addHeaderTitles(getString(R.string.new_case))
            setNavigationIcon(R.drawable.ic_back)
            // Back navigation is passed to the activity's onBackPressed.
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        // Handler() with no arguments binds to the looper of the calling thread, here the main
        // thread, so the delayed run() also runs on the main thread.
        deBouncer = Handler()
        Timber.i("New Case Fragment loaded")

        // This prefill runs before onActivityCreated attaches the text watcher, so setting the
        // site name here neither clears the site id nor starts a search.
        arguments?.let{
             siteId = it.getLong("SITE_ID")
             siteName = it.getString("SITE_Name") ?: ""
             Timber.i("Create new case for site : $siteId $siteName")
            if(siteId >0){
                requireView().findViewById<EditText>(R.id.etSiteId).setText(siteId.toString());
            }
            // For example, an argument site name of "NA" leaves the field empty and sets it to
            // enabled; otherwise the field's enabled state comes from the layout.
            if(!siteName.isNullOrEmpty() && (siteName != "NA")) {
                requireView().findViewById<EditText>(R.id.etSiteName).setText(siteName);
            }else{
                requireView().findViewById<EditText>(R.id.etSiteName).isEnabled = true;
            }
        }

        // The form starts visible and the success panel hidden; a successful submit in
        // submitCaseRequest swaps these two groups.
        requireView().findViewById<NestedScrollView>(R.id.scrollCaseForm).setVisibility(View.VISIBLE);
        requireView().findViewById<ConstraintLayout>(R.id.layoutCreateCaseForm).setVisibility(View.VISIBLE);
        requireView().findViewById<Button>(R.id.btnSubmitCase).setVisibility(View.VISIBLE);


        requireView().findViewById<NestedScrollView>(R.id.scrollSucessForm).setVisibility(View.GONE);
        requireView().findViewById<ConstraintLayout>(R.id.layoutCaseSuccessForm).setVisibility(View.GONE);
        requireView().findViewById<Button>(R.id.btnCaseDone).setVisibility(View.GONE);

        // Key 0 pops the back stack to close the screen, and key 1 starts submitCaseRequest.
        requireView().findViewById<Button>(R.id.btnCaseDone).setOnClickListener(
                CaseFormClickListener(0, this@AddCaseFragment)
        );

        requireView().findViewById<Button>(R.id.btnSubmitCase).setOnClickListener(
                CaseFormClickListener(1, this@AddCaseFragment)
        );

        requireView().findViewById<RecyclerView>(R.id.recylerviewSiteName).layoutManager = LinearLayoutManager(context);
        // The list starts empty; updateSearchResultUI puts in a new adapter for each non-empty
        // search result.
        val mSystemsAdapter = CaseSiteNameIdAdapter(ArrayList(), {
            Timber.i("Selected Site name/id ${it?.systemName}")
            requireView().findViewById<EditText>(R.id.etSiteName).setText(it!!.systemName);
            requireView().findViewById<EditText>(R.id.etSiteId).setText(it.systemId.toString());
            requireView().findViewById<RecyclerView>(R.id.recylerviewSiteName).visibility = View.GONE

        });
        requireView().findViewById<RecyclerView>(R.id.recylerviewSiteName).adapter = mSystemsAdapter as CaseSiteNameIdAdapter;

    }

    override fun run() {
        // The trimmed text is searched with actionMode 0, so a too-short message shows in black
        // while the user is typing.
        searchSiteFromUI(requireView().findViewById<EditText>(R.id.etSiteName).text.toString().trim(), 0)
    }

    // Search Site UI Updater
    fun searchSiteFromUI(searchStr: String?, actionMode: Int) {
        // Text that is blank after trimming changes nothing on screen. Only text longer than 3
        // trimmed characters is searched: "ab c" (4) is sent, while "abc" (3) shows the
        // character-limit message instead.
        if (searchStr!!.trim().length > 0) {
            Timber.i("Search string : %s", searchStr)
            if( searchStr.trim().length >3 ){
                showSearchResultNotFoundError(false)
                showSearchCharLimitError(false)
                val mString: String = searchStr.trim();
                // When offline, no request is made; the indicator is hidden and a toast is shown
                // instead.
                if( !NetworkUtility.isDeviceOnLine(context)) {
                    showSearchIndicator(false)
                    Timber.i("search site name/id query failed : no network")
                    val currentContext = context
                    val message = getString(R.string.network_unavailable)
                    if (currentContext != null) {
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(currentContext, message, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }else{
                    Timber.i("search site name/id query excution started ")
                    showSearchIndicator(true)
                    // Each search observes a new LiveData from the view model, bound to the view
                    // lifecycle, and only non-null results reach updateSearchResultUI.
                    viewModel.searchSitebyNameId(mString).observe(
                        viewLifecycleOwner,
                        Observer {
                            if (it != null) {
                                updateSearchResultUI(it);
                            }
                        }
                    )
                }
            }else{
                // Input that is too short hides any earlier result list, and that message's
                // visibility is later read by submitCaseRequest as a validation failure.
                requireView().findViewById<RecyclerView>(R.id.recylerviewSiteName).visibility = View.GONE
                showSearchResultNotFoundError(false)
                showSearchCharLimitError(true)
                if( actionMode == 1 ){
                    requireView().findViewById<TextView>(R.id.tvSiteSearchCharLimit).setTextColor(Color.RED);
                }else{
                    requireView().findViewById<TextView>(R.id.tvSiteSearchCharLimit).setTextColor(Color.BLACK);
                }
            }
        }
    }
    /**
     * Only a list whose size is exactly 0 counts as not found; a null systems list gives a size of
     * null, not 0, and so takes the else branch.
     */
    private fun updateSearchResultUI( data : SystemsListData) {
        Timber.i("search site name/id response size : ${data.systems?.size}")
        showSearchIndicator(false)
        if( data.systems?.size == 0){
            requireView().findViewById<RecyclerView>(R.id.recylerviewSiteName).visibility = View.GONE
            showSearchCharLimitError(false)
            showSearchResultNotFoundError(true)
        }else{
            showSearchResultNotFoundError(false)
            (
            requireView().findViewById<RecyclerView>(R.id.recylerviewSiteName ).also{
               it?.run {
                   visibility = View.VISIBLE
                   // A new adapter is built from each result list, and its selection callback
                   // fills both the site name and the site id.
                   adapter = CaseSiteNameIdAdapter(data.systems, {
                       Timber.i("Selected Site name/id - ${it?.systemName}")
                       // The watcher is removed before the name is set and added back afterwards;
                       // otherwise setting the name would clear the id just picked and schedule
                       // another search.
                       siteTextWatcher?.run {
                           requireView().findViewById<EditText>(R.id.etSiteName).removeTextChangedListener(this)
                       }
                       requireView().findViewById<EditText>(R.id.etSiteName).setText(it!!.systemName);
                       requireView().findViewById<EditText>(R.id.etSiteId).setText(it.systemId.toString());
                       requireView().findViewById<RecyclerView>(R.id.recylerviewSiteName).visibility = View.GONE
                       siteTextWatcher?.run {
                           requireView().findViewById<EditText>(R.id.etSiteName).addTextChangedListener(this)
                       }
                   });
               }
            }
            )
        }
    }

    // Search site UI
    fun showSearchIndicator(isShow: Boolean) {
        // Called with true when a search request starts, and with false when results arrive or the
        // device is offline.
        Timber.i("showSearchIndicator : isShow - $isShow")
        requireView().findViewById<ProgressBar>(R.id.pbSearchSite).visibility =
            if (isShow) View.VISIBLE else View.GONE
    }

    fun showSearchResultNotFoundError(isShow: Boolean) {
        // This visibility also acts as form state: submitCaseRequest refuses to submit while the
        // not-found message is showing.
        if (isShow) {
            requireView().findViewById<TextView>(R.id.tvSearchNotFound).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvSearchNotFound).visibility = View.GONE
        }
    }

    fun showSearchCharLimitError(isShow: Boolean) {
        // Like the not-found message, a visible character-limit message blocks submitCaseRequest.
        if (isShow) {
            requireView().findViewById<TextView>(R.id.tvSiteSearchCharLimit).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvSiteSearchCharLimit).visibility = View.GONE
        }
    }

    // Shows the error as a toast or as a dialog, depending on how it is meant to be shown
    private fun showErrorDialog(error: Error) {
        // Branches on the enum position of error.show: position 0 shows a toast if the message is
        // not empty, position 1 shows a non-cancelable ErrorDialogFragment, and any other position
        // shows nothing.
        when (error.show.ordinal) {
            0 -> {
                val currentContext = context
                val message = error.message
                if (currentContext != null) {
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(currentContext, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
            1 -> {
                val errorDialog = ErrorDialogFragment()
                // ErrorType.ENVOY errors get the envoy title; every other type gets the server
                // error title.
                errorDialog.mTitle = getString(
                    if (error.type == ErrorType.ENVOY) R.string.envoy_error else R.string.server_error
                )
                errorDialog.mDescription = error.message
                errorDialog.mPositiveButton = getString(R.string.okay)
                val manager = activity?.supportFragmentManager
                try {
                    // After show(), executePendingTransactions makes the dialog transaction run
                    // straight away; any exception raised here is only logged.
                    if (!errorDialog.isAdded) {
                        if (manager != null) {
                            errorDialog.isCancelable = false
                            errorDialog.show(manager, "")
                        }
                        manager?.executePendingTransactions()
                    }
                } catch (e: Exception) {
                    Timber.e(e.localizedMessage)
                }
            }
        }
    }

    /**
     * Checks run in this order: site name, site id, no visible not-found message, no visible
     * character-limit message, subject, then description. The first check that fails shows the
     * same generic alert and returns, so no token is requested.
     */
    internal fun submitCaseRequest(){
        var title: String ? =""
        var errorMessage: String ? =""
        //check for filling site name otions
        var cntrLength: Int
        cntrLength = requireView().findViewById<EditText>(R.id.etSiteName).text.toString().trim().length
        if (cntrLength == 0) {
            title = getString(R.string.error)
            errorMessage = getString(R.string.please_enter_mandatory_firlds)
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setMessage(errorMessage).setCancelable(false)
                    .setPositiveButton(context?.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alert = alertDialogBuilder.create()
            alert.setTitle(title)
            alert.show()
            return
        }

        // The site id is empty whenever the name was edited after a result was picked, because the
        // text watcher clears it on every edit.
        cntrLength = requireView().findViewById<EditText>(R.id.etSiteId).text.toString().trim().length
        if (cntrLength == 0) {
            title = getString(R.string.error)
            errorMessage = getString(R.string.please_enter_mandatory_firlds)
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setMessage(errorMessage).setCancelable(false)
                    .setPositiveButton(context?.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alert = alertDialogBuilder.create()
            alert.setTitle(title)
            alert.show()
            return
        }

        // A visible not-found message means the most recent search matched no site, even if the
        // fields hold text.
        if (requireView().findViewById<TextView>(R.id.tvSearchNotFound).getVisibility() == View.VISIBLE) {
            title = getString(R.string.error)
            errorMessage = getString(R.string.please_enter_mandatory_firlds)
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setMessage(errorMessage).setCancelable(false)
                    .setPositiveButton(context?.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alert = alertDialogBuilder.create()
            alert.setTitle(title)
            alert.show()
            return
        }
        if (requireView().findViewById<TextView>(R.id.tvSiteSearchCharLimit).getVisibility() == View.VISIBLE) {
            title = getString(R.string.error)
            errorMessage = getString(R.string.please_enter_mandatory_firlds)
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setMessage(errorMessage).setCancelable(false)
                    .setPositiveButton(context?.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alert = alertDialogBuilder.create()
            alert.setTitle(title)
            alert.show()
            return
        }

        //Check for filling case subject details
        cntrLength = requireView().findViewById<EditText>(R.id.etSubject).text.toString().trim().length
        if (cntrLength == 0) {
            title = getString(R.string.error)
            errorMessage = getString(R.string.please_enter_mandatory_firlds)
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setMessage(errorMessage).setCancelable(false)
                    .setPositiveButton(context?.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alert = alertDialogBuilder.create()
            alert.setTitle(title)
            alert.show()
            return
        }

        //check for filling Description details
        cntrLength = requireView().findViewById<EditText>(R.id.etCaseDescription).text.toString().trim().length
        if (cntrLength == 0) {
            title = getString(R.string.error)
            errorMessage = getString(R.string.please_enter_mandatory_firlds)
            val alertDialogBuilder = AlertDialog.Builder(context)
            alertDialogBuilder.setMessage(errorMessage).setCancelable(false)
                    .setPositiveButton(context?.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alert = alertDialogBuilder.create()
            alert.setTitle(title)
            alert.show()
            return
        }

        // Being offline only shows a snackbar; there is no return here, so the token request below
        // still runs.
        if (!NetworkUtility.isDeviceOnLine(context)) {
            view?.let {
                Snackbar.make(it, getString(R.string.network_unavailable), Snackbar.LENGTH_LONG)
                    .show()
            }

        }

        Timber.i("SubmitCaseRequest begins")

        //Get service manager token
        var bearerTokenData = viewModel.getBearerToken(
                PreferencesManager.getInstance(context)?.userEmail.toString(),
                PreferencesManager.getInstance(context)?.userPassword.toString()
        )
        // The token is requested with the email and password stored in PreferencesManager, and a
        // non-null token is saved back there as the service manager token.
        bearerTokenData.observe(
                viewLifecycleOwner,
                Observer {
                    it?.let{
                        Timber.i("Service manager token received")
                        PreferencesManager.getInstance(context)?.setServiceManagerToken(it)
                        bearerTokenData.removeObservers(this@AddCaseFragment)
                        // An empty token stops the flow with an authentication snackbar on
                        // layout_cases, and no case is created.
                        if( it.isNotEmpty() ) {
                            //prepare inputs
                            val iString_siteId = requireView().findViewById<EditText>(R.id.etSiteId).text.toString()
                            val iString_Subject = requireView().findViewById<EditText>(R.id.etSubject).text.toString()
                            val iString_des = requireView().findViewById<EditText>(R.id.etCaseDescription).text.toString()

                            viewModel.createNewCase(
                                    iString_siteId,
                                    iString_Subject,
                                    iString_des
                            ).observe(viewLifecycleOwner,
                                    Observer{
                                        // equals with ignoreCase false makes this a case-sensitive
                                        // match, so only a status of exactly "success" with a
                                        // non-null case number changes the screen; any other
                                        // response leaves the form as it is.
                                        if(  (it != null) && it.status.equals("success", false) && (it.caseNumber != null)
                                        ){
                                            // Hides the form group and shows the success group,
                                            // the reverse of the setup done in onViewCreated.
                                            requireView().findViewById<NestedScrollView>(R.id.scrollCaseForm).setVisibility(View.GONE);
                                            requireView().findViewById<ConstraintLayout>(R.id.layoutCreateCaseForm).setVisibility(View.GONE);
                                            requireView().findViewById<Button>(R.id.btnSubmitCase).setVisibility(View.GONE);

                                            requireView().findViewById<NestedScrollView>(R.id.scrollSucessForm).setVisibility(View.VISIBLE);
                                            requireView().findViewById<ConstraintLayout>(R.id.layoutCaseSuccessForm).setVisibility(View.VISIBLE);
                                            requireView().findViewById<Button>(R.id.btnCaseDone).setVisibility(View.VISIBLE);

                                            requireView().findViewById<TextView>(R.id.tvCaseStatusDesc).setText(getString(R.string.case_creation_success));
                                            requireView().findViewById<TextView>(R.id.caseId).setText(getString(R.string.CaseID))
                                            // The case number from the response is shown under the
                                            // fixed CaseID label.
                                            requireView().findViewById<TextView>(R.id.caseNumber).setText(it.caseNumber);

                                            Timber.i( "New Cases created : case id - ${it.caseNumber}")
                                        }
                                    }
                            )
                        }else{
                            Snackbar.make(
                                    requireView().findViewById<ConstraintLayout>(R.id.layout_cases), getString( R.string.err_authentication), Snackbar.LENGTH_LONG
                            ).show()
                            Timber.i("case creation failed : Service manager token error")
                        }
                    }
                }
        )
    }
}
