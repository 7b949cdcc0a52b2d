/*
 * Lets the user pick one default grid profile from a downloaded, searchable list, and then hands
 * off to the main screen. onViewCreated wires LoginViewModel LiveData to the UI: loading toggles a
 * progress dialog shared through Utility, errors fill tvRetry and the error layout, and loaded
 * profiles become a ZalleRioAdapter. Row check changes go through onCheckedChanged, which keeps a
 * single selection and enables btDone. ZalleRioActionListener, or the view model's userProfile,
 * then calls startAutoDownloadZalleRio, which saves the choice, starts downloads and finishes the
 * activity. showError picks one of three error layouts from the network state, the search text and
 * the adapter's item count.
 */
package com.dalvaza.installer.view.login

import com.dalvaza.installer.view.base.NetworkCallbackState
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.local.preference.ProfilePrefManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.GridProfilesDownload
import com.dalvaza.installer.utils.GridProfilesDownloadProfile
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.adapter.ZalleRioAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.splash.SplashScreenActivity
import com.dalvaza.installer.viewmodel.LoginViewModel
import com.google.android.material.snackbar.Snackbar

import timber.log.Timber
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.view.custom.EnToolbar

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val Fragment.btDone: View get() = requireView().findViewById(R.id.btDone)
private val Fragment.btLogout: View get() = requireView().findViewById(R.id.btLogout)
private val Fragment.buttonLayout: View get() = requireView().findViewById(R.id.buttonLayout)
private val Fragment.etSearchGrid: EditText get() = requireView().findViewById(R.id.etSearchGrid)
private val Fragment.ivError: View get() = requireView().findViewById(R.id.ivError)
private val Fragment.llErrorLayout: View get() = requireView().findViewById(R.id.llErrorLayout)
private val Fragment.rvZalleRio: RecyclerView get() = requireView().findViewById(R.id.rvZalleRio)
private val Fragment.tbDefaultZalleRio: EnToolbar get() = requireView().findViewById(R.id.tbDefaultZalleRio)
private val Fragment.tvRetry: TextView get() = requireView().findViewById(R.id.tvRetry)

class SelectDefaultGridFragment : BaseFragment(),
    CompoundButton.OnCheckedChangeListener,
    ZalleRioAdapter.NoDataListner,
    View.OnClickListener {

    // Set in onViewCreated before any observer, listener or fetch uses it, so no member may touch
    // it before the view exists.
    internal lateinit var loginViewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_default_grid_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("Select default grid profile screen")
        rvZalleRio.layoutManager = LinearLayoutManager(context)
        loginViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        loginViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading == null) {
                return@Observer
            }

            val workingAct = activity

            if (isLoading) {
                tvRetry.text = null
                llErrorLayout.visibility = View.GONE

                // The dialog is held in a static field of Utility, so a new one is built only when
                // none is showing. If the activity is null and no dialog exists, nothing is shown.
                if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                    if (workingAct != null) {
                        Utility.progresDialog = Dialog(workingAct)
                    }
                    Utility.progresDialog?.setCancelable(false)
                    Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)

                    // show() can throw if the window is no longer valid; the exception is caught
                    // so the observer keeps running.
                    try {
                        Utility.progresDialog?.show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // The flag limits dismiss() to a dialog that is still showing.
                var esArravyApatHai = false
                try {
                    if (Utility.progresDialog != null) {
                        if (Utility.progresDialog!!.isShowing()) {
                            esArravyApatHai = true
                        }

                        if (esArravyApatHai) {
                            Utility.progresDialog!!.dismiss()
                        }
                    }
                } catch (e: IllegalArgumentException) {
                } finally {
                    // Clearing the shared field in finally means the next loading=true builds a
                    // fresh dialog, even if dismiss threw.
                    Utility.progresDialog = null
                }
            }
        })

        loginViewModel.mErrorMessage.observe(viewLifecycleOwner, Observer { errMsg ->
            errMsg?.let {
                showSearchBar(false)
                val errorDialogFragment = ErrorDialogFragment()
                errorDialogFragment.mTitle = getString(R.string.server_error)
                errorDialogFragment.mDescription = errMsg
                errorDialogFragment.mNegativeButton = getString(R.string.okay)
                // For the invalid-installer message no dialog is shown, but tvRetry and the error
                // layout below are still updated.
                if (errMsg != getString(R.string.invalid_installer_error)) {
                    val fragmentManager = activity?.supportFragmentManager
                    try {
                        if (!errorDialogFragment.isAdded) {
                            if (fragmentManager != null) {
                                errorDialogFragment.isCancelable = false
                                errorDialogFragment.show(fragmentManager, "")
                            }
                            // Running pending transactions at once makes the dialog's isAdded true
                            // right away.
                            fragmentManager?.executePendingTransactions()
                        }
                    } catch (e: Exception) {
                        Timber.e(e.localizedMessage)
                    }
                }
                tvRetry.text = errMsg
                showError()
                Timber.i(it)
            }
        })


        loginViewModel.zalleRioData.observe(viewLifecycleOwner, Observer {
            it?.let {
                showSearchBar(true)
                val list = it.gridProfiles ?: ArrayList()

                // The adapter gets its own copy of the list, so a null gridProfiles becomes an
                // empty list, and changes made in the adapter don't reach the LiveData value.
                val finalList = ArrayList<GridProfilesResponse.ZalleRio>(list)

                val adapter = ZalleRioAdapter(
                    finalList,
                    this,
                    this
                )
                rvZalleRio.adapter = adapter

                rvZalleRio.adapter?.notifyDataSetChanged()
                // The no-data text is always set, but showError decides whether it is seen. When
                // online, with no search text and at least one row, the error layout is hidden.
                tvRetry.text = getString(R.string.no_data_available)
                showError()
                // Stores the raw gridProfiles, which may be null, not the copied list.
                activity?.application?.let { app ->
                    loginViewModel.storeInDataBase(
                        (app as ITKApplication)
                            .databaseHelper,
                        it.gridProfiles
                    )
                }
                Timber.i("Grid profiles loaded")
            }
        })


        loginViewModel.networkError.observe(viewLifecycleOwner, Observer { errMsg ->
            errMsg?.let {
                // The Snackbar's Retry action runs fetchGridProfiles again. The same message goes
                // into tvRetry for the error layout.
                Snackbar.make(btDone, it, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.retry)) {
                        loginViewModel.fetchGridProfiles()
                    }.show()
                tvRetry.text = errMsg
                showError()
                Timber.i(it)
            }
        })

        loginViewModel.userProfile.observe(viewLifecycleOwner, Observer {
            // A profile pushed by the view model is marked checked and used at once, skipping the
            // Done button.
            it.isChecked = true
            startAutoDownloadZalleRio(it)
        })

        // Action codes are 0 for Done, 1 for the info dialog and 2 for back; each is handled in
        // ZalleRioActionListener.onClick.
        btDone.setOnClickListener(ZalleRioActionListener(0, this))

        etSearchGrid.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Filters on the trimmed text, so "  abc " and "abc" match the same rows. Clearing
                // the box resets the filter with an empty string.
                if (editable.toString().trim().isNotEmpty()) {
                    (rvZalleRio.adapter as? ZalleRioAdapter)
                        ?.filter?.filter(editable.toString().trim())
                } else {
                    (rvZalleRio.adapter as? ZalleRioAdapter)
                        ?.filter?.filter("")
                    // After a cleared search, tvRetry shows the no-data text only if the loaded
                    // list is empty. Otherwise, or before any list has loaded, it is set to null.
                    tvRetry.text =
                        loginViewModel.zalleRioData?.value?.gridProfiles?.let { it1 ->
                            if (it1.isEmpty()) {
                                showError()
                                getString(R.string.no_data_available)
                            } else {
                                null
                            }
                        }
                }
            }

            override fun beforeTextChanged(
                sequence: CharSequence?,
                start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int, before: Int,
                count: Int
            ) {
            }
        })

        tbDefaultZalleRio.setOption(
            R.drawable.ic_info,
            ZalleRioActionListener(1, this)
        )

        tbDefaultZalleRio.addHeaderTitles(
            getString(R.string.default_grid_profile),
            getString(R.string.select_your)
        )
        tbDefaultZalleRio.setNavigationOnClickListener(
            ZalleRioActionListener(
                2,
                this
            )
        )
        tvRetry.setOnClickListener(this)
        // Done stays disabled until onCheckedChanged checks a row.
        btDone.isEnabled = false
        // The first fetch runs only after every observer is registered.
        loginViewModel.fetchGridProfiles()
    }

    // Applies the chosen profile. It starts a background download of that profile, saves it, logs
    // analytics, may enqueue the profile-list download, records the installation status, then
    // opens MainActivity and finishes the host. The host must be a GeneralSetupActivity, or the
    // cast below throws.
    internal fun startAutoDownloadZalleRio(profilee: GridProfilesResponse.ZalleRio) {
        context?.let {
            // The download runs on AsyncTask's shared executor, so this method does not wait for
            // it.
            AsyncTask.execute(GridProfilesDownloadProfile(it, profilee, null))
            rvZalleRio.adapter?.notifyDataSetChanged()
        }

        val profileStr = ServerHelper.gson.toJson(profilee)
        // The profile is kept as Gson JSON so it can be read back as a ZalleRio.
        PreferencesManager.getInstance(context)?.setDefaultZalleRio(profileStr)
        val bundle = Bundle().apply {
            putString("grid_profile_id", profilee.id)
            putString("grid_profile_displayname", profilee.name)
        }
        Utility.dismissProgressDialog(activity)
        AnalyticsUtil.getInstance().logEvent(context, "select_default_grid_profile", bundle)

        context?.let {
            val autoDownlaodConnectionType =
                PreferencesManager.getInstance(context)?.autoDownlaodConnectionType
            // The flag is set only when the stored connection type equals 202. A null preference
            // leaves it false.
            var isAutoDownloadWifiOnly = false
            if (autoDownlaodConnectionType != null
                && autoDownlaodConnectionType == 202
            ) {
                isAutoDownloadWifiOnly = true
            }
            val connectivityManager = it
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val wifiInfo: NetworkInfo? =
                connectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            val isWifi = wifiInfo?.isConnected == true
            // The list download is enqueued only when the device is online and either the flag is
            // set or Wi-Fi is connected. For example, with the flag false and only mobile data,
            // nothing is enqueued.
            if (NetworkUtility.isDeviceOnLine(context) && (isAutoDownloadWifiOnly || !isAutoDownloadWifiOnly && isWifi)) {
                AnalyticsUtil.getInstance()
                    .logEvent(it, "getting_grid_profiles_list_started", Bundle())
                OAuth2ApiClientHelper.getInstance(it)?.gridProfiles
                    ?.enqueue(GridProfilesDownload(null, it, false))
            }
        }

        activity?.let {
            val preferencesManager = PreferencesManager.getInstance(context)
            if (preferencesManager != null) {
                //Before user enter into the dashboard check the installation is ensemble supported country or not.
                val profile = Profile.createInstance(context)
                val companyDetails = profile?.companyDetails
                var isUnsupportedCountry = false

                // The status is true only when a profile and its company details both exist and
                // the country is not ensemble-supported. A missing profile or missing details
                // saves false.
                if (profile != null
                    && companyDetails != null
                    && !companyDetails.isEnsembleSupportedCountry(context)
                ) {
                    isUnsupportedCountry = true
                }
                preferencesManager.saveACBInstallationStatus(isUnsupportedCountry)
            }
            val intent = Intent(it as GeneralSetupActivity, MainActivity::class.java)
            it.startActivity(intent)
            it.finish()
        }
    }

    // Refetches only while tvRetry is visible, meaning an error or empty state is on screen, so a
    // loaded list is not reloaded.
    override fun onConnectivityChange(isOnline: Boolean, tag: NetworkCallbackState) {
        if (isOnline && tvRetry?.visibility == View.VISIBLE) {
            loginViewModel.fetchGridProfiles()
        }
    }

    // The result depends only on the search text. With an empty search box, the adapter's no-data
    // callback changes nothing here.
    override fun onNoData(isNoData: Boolean) {
        if (etSearchGrid.text.toString().trim().isNotEmpty()) {
            tvRetry?.text = getString(R.string.no_matching_data)
            showError()
        }
    }

    // Retry is ignored while a search is typed, since tvRetry then shows the no-match message, not
    // a load failure.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvRetry -> {
                if (etSearchGrid.text.toString().trim().isEmpty()) {
                    loginViewModel.fetchGridProfiles()
                }
            }
        }
    }

    // Keeps a single selection. Every checked item in the adapter's dataSet is cleared, and then
    // only the tagged profile takes the new state. For example, checking B while A is checked
    // leaves only B checked and Done enabled. Unchecking B leaves nothing checked and disables
    // Done.
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val tag = buttonView?.tag
        if (tag is GridProfilesResponse.ZalleRio) {
            val profile = tag
            val adapter = rvZalleRio.adapter as ZalleRioAdapter
            // A null dataSet is treated as empty, so nothing is cleared.
            for (item in adapter.dataSet ?: ArrayList()) {
                if (item?.isChecked == true) {
                    item.isChecked = false
                }
            }

            profile.isChecked = isChecked
            btDone?.isEnabled = isChecked
            rvZalleRio?.adapter?.notifyDataSetChanged()
            etSearchGrid?.apply {
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }


    // The button area is shown and hidden together with the search field.
    fun showSearchBar(show: Boolean = true) {
        etSearchGrid.visibility = if (show) View.VISIBLE else View.GONE
        buttonLayout.visibility = etSearchGrid.visibility
    }

    // Chooses the error state. Online with search text and no rows gives a plain no-match message.
    // Online with no search text and no rows gives the icon, Logout and the message. Offline gives
    // the message only, whatever the rows. Online with rows hides the layout. An adapter that is
    // not yet set counts as zero rows.
    fun showError() {
        val isSearching = etSearchGrid.text.toString().trim().isNotEmpty()
        val isDeviceOnLine = NetworkUtility.isDeviceOnLine(context)
        if (isDeviceOnLine
            && isSearching
            && (rvZalleRio.adapter?.itemCount ?: 0) <= 0
        ) {
            //to show message no matching data when searching for profile
            llErrorLayout.visibility = View.VISIBLE
            ivError.visibility = View.GONE
            btLogout.visibility = View.GONE
            tvRetry.visibility = View.VISIBLE

        } else if (isDeviceOnLine
            && !isSearching
            && (rvZalleRio.adapter?.itemCount ?: 0) <= 0
        ) {
            //to show no data available message when service returns empty array
            llErrorLayout.visibility = View.VISIBLE
            ivError.visibility = View.VISIBLE
            btLogout.visibility = View.VISIBLE
            tvRetry.visibility = View.VISIBLE

            // The listener is set again on each empty-list call; it replaces the previous one.
            btLogout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val bundle = Bundle().apply {
                        putString(
                            "username",
                            PreferencesManager.getInstance(context)?.userEmail
                        )
                    }
                    AnalyticsUtil.getInstance().logEvent(context, "logout_initiated", bundle)
                    val activity = activity
                    Timber.i("Logout selected")
                    activity?.let {
                        val preferencesManager = PreferencesManager.getInstance(it.applicationContext)
                        // The screen is left only when logout returns true. ProfilePrefManager is
                        // cleared either way.
                        val isLogged = preferencesManager?.logout(activity)
                        ProfilePrefManager.clear()
                        if (isLogged == true) {
                            val preferencesManager = PreferencesManager.getInstance(activity)
                            preferencesManager?.nullify()
                            // finish() is called before startActivity; both act on the same
                            // activity, which was captured before this step.
                            activity.finish()
                            activity.startActivity(
                                Intent(
                                    activity.applicationContext,
                                    SplashScreenActivity::class.java
                                )
                            )
                            AnalyticsUtil.getInstance()
                                .logEvent(activity.applicationContext, "logout_complet", bundle)
                        }
                    }
                }
            });

        } else if (!isDeviceOnLine) {
            llErrorLayout.visibility = View.VISIBLE
            ivError.visibility = View.GONE
            btLogout.visibility = View.GONE
            tvRetry.visibility = View.VISIBLE
        } else {
            llErrorLayout.visibility = View.GONE
        }
    }
}
