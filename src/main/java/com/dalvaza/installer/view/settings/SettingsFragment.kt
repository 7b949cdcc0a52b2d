/*
 * Runs the settings screen: it shows the user's account, the toolkit version, two toggles, and two
 * download buttons, one for firmware files and one for grid profiles (the ZalleRio names). The
 * buttons take their look from SettingsRepo.UpgradeButtonState values that the view model
 * publishes. Observers are wired in onViewCreated, and the download-complete receiver is
 * registered in onResume and unregistered in onPause; clicks and broadcasts go to
 * SettingsViewModel, whose new state comes back through those observers. refreshScreen brings the
 * screen back in line after view creation, resume, connectivity changes and return from
 * DevModeActivity. Firmware download starts only once storage permissions are present, either at
 * once or through one of the two permission callbacks.
 */
package com.dalvaza.installer.view.settings

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSettingsBinding
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.Error
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.DalvazaWebActivity
import com.dalvaza.installer.utils.GridProfilesDownloadListener
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.dev.DevModeActivity
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.settings.zallerio.ZalleRioFragment
import com.dalvaza.installer.view.settings.versionhistory.VersionHistoryFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow
import timber.log.Timber
import java.util.Date
import app.settings.listeners.SettingsClickListener
import app.settings.listeners.SettingsCheckedListener

/**
 * Implements PermissionStatusListener so PermissionUtility can report the outcome of a storage
 * request started in checkStoragePermission; the MainScope delegate lets click handlers launch
 * coroutines directly.
 */
class SettingsFragment : BaseFragment(), CoroutineScope by MainScope(), PermissionUtility.PermissionStatusListener {
    /**
     * Set in onCreateView; every use goes through ?. so view updates after the view is gone are
     * skipped rather than crashing.
     */
    internal var binding: FragmentSettingsBinding? = null
    /**
     * Assigned in onViewCreated, so any path that reads it earlier, including onConnectivityChange
     * or onResume, relies on the view having been created first.
     */
    internal lateinit var viewModel: SettingsViewModel
    /**
     * Null when the host is not a MainActivity and after onDetach; strings read through it then
     * come out null.
     */
    internal var attachedActivity: MainActivity? = null
    /**
     * Counts taps on the toolkit version within a five-second window; see onToolkitVersionClicked.
     */
    private var devModeTry = 0
    /**
     * Holds the pending delayed ribbon check so that a new refresh can cancel the old one.
     */
    private var networkCheckJob: Job? = null

    companion object {
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }

    /**
     * Registered for three actions in onResume; FIRMWARE_FILES_UPDATED is handled on its own, and
     * the other two share the else branch.
     */
    private val downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Timber.i("#FirmwareDownload: downloadCompleteReceiver received broadcast for action : ${intent.action}")
            when (intent.action) {
                "FIRMWARE_FILES_UPDATED" -> {
                    viewModel.updateFirmwareFileDownloadStatus()
                }

                else -> {
                    // The == true comparison makes a missing extras bundle or task name count as
                    // false, so only a task named with the grid_profile string is flagged as a
                    // ZalleRio file.
                    val isZalleRioFile =
                        intent.extras?.get("FILE_DOWNLOAD_TASK_NAME")?.equals(context.getString(R.string.grid_profile)) == true
                    viewModel.updateGPFileDownloadStatus(isZalleRioFile)
                }
            }
        }
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment reaches the created state.
     */
    private val launcherSerialNumberActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            viewModel.apply {
                // Clearing the flag to null makes the refreshScreen call below run verifyFirmware
                // again, since refreshScreen verifies whenever the flag is null or false.
                firmwareDownloadVerified.value = null
                refreshScreen()
            }
        }

    //region AndroidFramework
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast leaves attachedActivity null for any other host instead of throwing.
        attachedActivity = context as? MainActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentSettingsBinding.inflate(inflater, container, false)
        return binding?.root
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model survives view recreation but not removal of
        // the fragment.
        viewModel = ViewModelProvider(this)[SettingsViewModel::class.java]

        // Observers are attached before the setup calls below, which trigger view-model work whose
        // results must reach the UI.
        setUpObservers()

        // Set up UI
        binding?.tvRibbonView?.visibility = if (NetworkUtility.isDeviceOnLine(context)) {
            GONE
        } else {
            VISIBLE
        }

        updateNavigationBar()
        setUpUiText()
        setUpRecyclerView()
        setUpClickListeners()
        setUpSwitches()

        // Starts a grid-profile update on every view creation, whatever the button state.
        autoDownloadZalleRio()
        refreshScreen()
    }

    /** Collects the flow while the view is at least started and hands each value to action. */
    private fun <T> observeFlowForLifecycle(flow: Flow<T>, action: (T) -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and begins again from the start
            // of the flow when it returns.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect { action(it) }
            }
        }
    }

    /**
     * Every observer uses viewLifecycleOwner, so registrations end with the view and are made
     * again when the view is recreated.
     */
    private fun setUpObservers() {
        with(viewModel) {
            // Each download event goes to the view model, which sets profileDownloadAction below.
            observeFlowForLifecycle(gridProfilesDownloadStateFlow) { state ->
                when (state) {
                    is GridProfilesDownloadListener.OnSuccess -> updateGridProfilesOnSuccess(state.successFromDownloadManager)
                    is GridProfilesDownloadListener.OnError -> updateGridProfilesOnError(state.response)
                    is GridProfilesDownloadListener.OnStatus -> updateGridProfilesOnStatus(state.status)
                    else -> {}
                }
            }
            // A null error is ignored, so clearing the LiveData shows nothing.
            error.observe(viewLifecycleOwner) { e -> e?.let { showError(it) } }
            envoyFirmwareVersions.observe(viewLifecycleOwner, ::updateFirmwareVersionList)
            zalleRioLastUpdatedOn.observe(viewLifecycleOwner, ::showLastUpdatedDate)
            noOfProfileDownloaded.observe(viewLifecycleOwner, ::showDownloadedProfileCount)
            defaultProfile.observe(viewLifecycleOwner, ::showZalleRioName)
            networkError.observe(viewLifecycleOwner, ::showConnectionErrorDialog)

            // This button stays clickable in every state except UPDATING; onZalleRioUpdateClicked
            // then acts only in UPDATE_NOW.
            profileDownloadAction.observe(viewLifecycleOwner) { state ->
                state?.let { s ->
                    this@SettingsFragment.context?.let { ctx ->
                        binding?.layoutProfileUpdate?.root?.background =
                            ContextCompat.getDrawable(ctx, s.backgroundColor)
                        binding?.layoutProfileUpdate?.apply {
                            tvButtonTitle.text = getText(s.buttonText)
                            tvButtonTitle.setTextColor(ContextCompat.getColor(ctx, s.textColor))
                            progressIndicator.visibility = s.progressVisibility
                        }

                        // While UPDATING, the button is locked and the view model is asked to
                        // check the download button states again.
                        if (s == SettingsRepo.UpgradeButtonState.UPDATING) {
                            binding?.layoutProfileUpdate?.root?.isClickable = false
                            checkAndUpdateDownloadButtonStates()
                        } else {
                            binding?.layoutProfileUpdate?.root?.isClickable = true
                        }
                    }
                }
            }

            userProfile.observe(viewLifecycleOwner, ::showUserProfile)
            zalleRioDownloadError.observe(viewLifecycleOwner, ::showFilePermissionAlert)

            // Firmware button state comes from a flow collected only while the view is started,
            // whereas the profile button uses LiveData.
            observeFlowForLifecycle(firmwareDownloadAction, ::onDownloadStateChange)
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which can happen when activity was null in onResume; the catch only logs
            // it.
            activity?.unregisterReceiver(this.downloadCompleteReceiver)
        } catch (e: Exception) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    override fun onResume() {
        super.onResume()
        val intentFilter = IntentFilter("FILE_DOWNLOAD_COMPLETE")
        intentFilter.addAction("GRID_PROFILE_DOWNLOAD_COMPLETE")
        intentFilter.addAction("FIRMWARE_FILES_UPDATED")
        // The overload that takes a receiver flag exists only from API 33; older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity?.registerReceiver(this.downloadCompleteReceiver, intentFilter, Context.RECEIVER_EXPORTED)
        } else {
            activity?.registerReceiver(this.downloadCompleteReceiver, intentFilter)
        }

        // Re-reads download status on every resume, since files may have changed while the screen
        // was paused.
        viewModel.updateDownloadedFileStatus(false)

        // The list and screen are rebuilt only when this fragment is the top one, so a settings
        // fragment hidden under another screen does no work.
        if (isFragmentOnTop()) {
            setUpRecyclerView()
            refreshScreen()
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        Timber.i("NetworkState - isConnected : $isConnected")
        refreshScreen()
        // Passes the new connectivity state to buttonStateReset, which changes buttons only when
        // the connection is lost.
        buttonStateReset(isConnected)
    }

    private fun buttonStateReset(isConnected: Boolean) {
        Timber.i(
            """
                network connection changed: isConnected: $isConnected
                download button state: ${viewModel.firmwareDownloadAction.value.toString()}
            """.trimIndent(),
        )

        // On connection loss, each button stuck in UPDATING returns to UPDATE_NOW, each with its
        // own toast, so losing the network while both download shows two toasts; reconnecting
        // changes nothing.
        if (!isConnected) {
            viewModel.apply {
                if (firmwareDownloadAction.value == SettingsRepo.UpgradeButtonState.UPDATING) {
                    Utility.showToast(context, getString(R.string.download_failed))
                    firmwareDownloadAction.value = SettingsRepo.UpgradeButtonState.UPDATE_NOW
                }
                if (profileDownloadAction.value == SettingsRepo.UpgradeButtonState.UPDATING) {
                    Utility.showToast(context, getString(R.string.download_failed))
                    profileDownloadAction.value = SettingsRepo.UpgradeButtonState.UPDATE_NOW
                }
            }
        }
    }

    /**
     * Starts the download only when every permission was granted and the button is still in
     * UPDATE_NOW, so a start already made from onPermissionStatusUpdated is not repeated.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty grantResults, as from a cancelled request, never starts a download.
        if (grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED } &&
            viewModel.firmwareDownloadAction.value == SettingsRepo.UpgradeButtonState.UPDATE_NOW
        ) {
            startSoftwareDownload()
        }
    }

    /**
     * Only a grant starts the download; isPermissionSkipped is not read.
     */
    override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
        if (isPermissionGranted) {
            startSoftwareDownload()
        }
    }

    override fun onDetach() {
        super.onDetach()
        attachedActivity = null
    }
    //endregion

    // region UI methods

    /*Recycler view for firmware Version list*/
    private fun setUpRecyclerView() {
        // Returns without building the list while the fragment has no activity.
        val activity = activity ?: return

        val firmwareVersions = FirmwareVersions.getInstance(activity)

        binding?.rvEnvoyFirmware?.layoutManager = LinearLayoutManager(activity)
        // getInstance may return null, in which case the list, adapter and disclaimer are all left
        // unchanged.
        firmwareVersions?.let {
            val firmwareVersionList = ArrayList(it.firmwareVersionList)
            // Each entry passes through deepCopy, and that new list, not the singleton's own list,
            // is stored through setFilesDownloaded and given to a new adapter.
            val firmwareListCopy = ArrayList<EnvoyFirmwareVersion>(firmwareVersionList.size)

            // Perform a deep copy of each object
            for (firmwareVersion in firmwareVersionList) {
                val copiedFirmwareVersion = firmwareVersion.deepCopy()
                firmwareListCopy.add(copiedFirmwareVersion)
            }

            FirmwareVersions.setFilesDownloaded(activity, firmwareListCopy)
            binding?.rvEnvoyFirmware?.adapter = EnvoyFirmwareVersionAdapter(firmwareListCopy, activity)

            // Check the size of the list and set the visibility accordingly
            binding?.tvFirmwareUpdateDisclaimer?.visibility = if (it.firmwareVersionList.size > 1) VISIBLE else GONE
        }
    }

    /*Deep copy the firmware versions, store them and hand them to the adapter*/
    private fun updateFirmwareVersionList(firmwareVersions: List<EnvoyFirmwareVersion>) {
        // Runs for each envoyFirmwareVersions update; the entries are passed through deepCopy and
        // then stored before the adapter is refreshed.
        val firmwareListCopy = ArrayList(firmwareVersions.map { it.deepCopy() })
        context?.let { FirmwareVersions.setFilesDownloaded(it, firmwareListCopy) }
        (binding?.rvEnvoyFirmware?.adapter as? EnvoyFirmwareVersionAdapter)?.updateAdapter(firmwareListCopy)
    }

    /*Toggle switches (firmware download & ACB integration)*/
    private fun setUpSwitches() {
        binding?.apply {
            // Initial states are set before the listeners are attached, so loading saved values
            // does not fire the listeners and write the values back.
            switchFirmware.isChecked = viewModel.getFirmwareAutoDownload()

            val preferencesManager = PreferencesManager.getInstance(context)
            // With no PreferencesManager instance, the switch starts off.
            switchAcbIntegration.isChecked = preferencesManager?.isACBInstallationEnabled ?: false

            // Both switches share SettingsCheckedListener and are told apart by the integer: 0 for
            // firmware and 1 for ACB.
            switchFirmware.setOnCheckedChangeListener(SettingsCheckedListener(this@SettingsFragment, 0))
            switchAcbIntegration.setOnCheckedChangeListener(SettingsCheckedListener(this@SettingsFragment, 1))
        }
    }

    /*Set data on settings view*/
    private fun setUpUiText() {
        binding?.apply {
            tvEmail.text = viewModel.getUserEmail() // Set User email

            // Set Toolkit version
            val preferencesManager = PreferencesManager.getInstance(context)
            val environment = preferencesManager?.environment
            tvToolkitVersion?.let { textView ->
                var envString = environment.toString()
                // Production shows no suffix; any other environment appends its toString after the
                // version.
                if (environment == Constants.Environment.PRODUCTION) envString = ""

                val stringToSet = getString(R.string.version_part) + " 3.34.3(10) " + envString
                textView.text = String.format(stringToSet)
            }
        }
    }

    private fun startSoftwareDownload() {
        Timber.i("Firmware Download ---->  Button Clicked")
        // Passing true asks the view model to start the firmware update; every download path in
        // this fragment ends here.
        viewModel.updateEnvoyFirmware(true)
    }

    private fun updateNavigationBar() {
        binding?.tbSetting?.apply {
            addHeaderTitles(context.getString(R.string.settings))
            setNavigationVisibility(VISIBLE)
            // Uses integer 10, which no click listener in setUpClickListeners uses.
            setNavigationOnClickListener(SettingsClickListener(this@SettingsFragment, 10))
            // These three sections are hidden each time the bar is set up, even though
            // setUpClickListeners still gives the version-history view a listener.
            binding?.settingsBottomLayout?.visibility = GONE
            binding?.profileLayout?.visibility = GONE
            binding?.tvVersionHistory?.visibility = GONE
        }
    }

    private fun updateNetworkStatus() {
        // Cancelling first means that refreshes in quick succession leave only the last check
        // pending.
        networkCheckJob?.cancel()
        networkCheckJob = lifecycleScope.launch {
            delay(3000) // 3 seconds delay
            // The fragment may have been removed during the delay, so the view is not touched
            // then.
            if (!isAdded) return@launch
            binding?.tvRibbonView?.visibility = if (NetworkUtility.isDeviceOnLine(context)) {
                GONE
            } else {
                VISIBLE
            }
        }
    }

    /*Read state from firmwareDownloadAction flow and update UI accordingly*/
    private fun onDownloadStateChange(state: SettingsRepo.UpgradeButtonState) {
        val ctx = context ?: return
        binding?.layoutFirmwareUpdate?.apply {
            root.background = ContextCompat.getDrawable(ctx, state.backgroundColor)
            // Only UPDATE_NOW accepts taps; every other state, UPDATING included, blocks them at
            // the view level.
            root.isClickable = state == SettingsRepo.UpgradeButtonState.UPDATE_NOW
            tvButtonTitle.text = getText(state.buttonText)
            tvButtonTitle.setTextColor(ContextCompat.getColor(ctx, state.textColor))
            progressIndicator.visibility = state.progressVisibility
        }
    }

    /**
     * Public so the activity-result callback and the lifecycle and connectivity handlers share one
     * re-sync path.
     */
    fun refreshScreen() {
        updateNetworkStatus()
        // Verification is repeated on each refresh until the flag becomes true; after that it is
        // skipped until the dev-mode result resets it to null.
        if (viewModel
                .firmwareDownloadVerified
                .value == null || viewModel
                .firmwareDownloadVerified
                .value == false
        ) {
            viewModel.verifyFirmware()
        }
        viewModel.updateDownloadedFileStatus(false)

        // The profile fetch runs on the IO dispatcher within the fragment's lifecycleScope, so it
        // is cancelled when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            viewModel.fetchProfile()
        }

        DalvazaEventManager.getInstance(context)?.syncLogs()
    }

    /*Show downloaded grid profile status*/
    private fun modifyZalleRioDownloadLayout(gridProfilesDownloadListener: SettingsRepo.UpgradeButtonState) {
        // Applies the same styling as the profileDownloadAction observer but leaves clickability
        // as it is.
        val ctx = context ?: return
        binding?.layoutProfileUpdate?.apply {
            tvButtonTitle.text = getText(gridProfilesDownloadListener.buttonText)
            tvButtonTitle.setTextColor(ContextCompat.getColor(ctx, gridProfilesDownloadListener.textColor))
            progressIndicator.visibility = gridProfilesDownloadListener.progressVisibility
            root.background = ContextCompat.getDrawable(ctx, gridProfilesDownloadListener.backgroundColor)
        }
    }

    /*Report any error receive by view model*/
    private fun showError(error: Error) {
        // DIALOG and TOAST are handled; any other ErrorShow value shows nothing.
        when (error.show) {
            ErrorShow.DIALOG -> {
                val errorDialogFragment = ErrorDialogFragment()
                // ErrorType.ENVOY gets the envoy_error title and every other type the server_error
                // title.
                errorDialogFragment.mTitle =
                    attachedActivity?.getString(
                        if (error.type == ErrorType.ENVOY) R.string.envoy_error
                        else R.string.server_error,
                    )
                errorDialogFragment.mDescription = error.message
                errorDialogFragment.mPositiveButton = attachedActivity?.getString(R.string.ok)
                errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(errorDialogFragment, childFragmentManager, "")
            }

            ErrorShow.TOAST -> {
                Utility.showToast(context, error.message)
            }

            else -> {
            }
        }
    }
    // endregion

    // region Helper methods
    private fun checkStoragePermission() {
        // requireContext throws if the fragment is detached; click and alert callbacks reach this
        // method only while it is attached.
        val permissionsList = PermissionUtility.checkFileAccessPermissions(requireContext())
        // With nothing missing, the download starts at once; otherwise the request result returns
        // through onPermissionStatusUpdated or onRequestPermissionsResult.
        if (permissionsList.isEmpty()) startSoftwareDownload() else PermissionUtility.checkAndRequestFileReadWritePermissions(
            this,
            this,
        )
    }
    //endregion

    //region Click listeners
    private fun setUpClickListeners() {
            // Each clickable view gets its own SettingsClickListener with this fragment and a
            // distinct integer from 0 to 9.
            binding?.apply {
                tvActionLogout.setOnClickListener(SettingsClickListener(this@SettingsFragment, 0))
                layoutProfileUpdate.root.setOnClickListener(SettingsClickListener(this@SettingsFragment, 1))
                tvVersionHistory.setOnClickListener(SettingsClickListener(this@SettingsFragment, 2))
                layoutProfileAccount.apply {
                    // The account button shares a button layout, so its title is set here, in
                    // upper case.
                    tvButtonTitle.text = getString(R.string.account).toUpCase()
                    root.setOnClickListener(SettingsClickListener(this@SettingsFragment, 3))
                }
                tvAboutToolkit.setOnClickListener(SettingsClickListener(this@SettingsFragment, 4))
                tvPrivacyPolicy.setOnClickListener(SettingsClickListener(this@SettingsFragment, 5))
                tvRateUs.setOnClickListener(SettingsClickListener(this@SettingsFragment, 6))
                btZalleRioManageProfile.setOnClickListener(SettingsClickListener(this@SettingsFragment, 7))
                tvToolkitVersion.setOnClickListener(SettingsClickListener(this@SettingsFragment, 8))
                layoutFirmwareUpdate.root.setOnClickListener(SettingsClickListener(this@SettingsFragment, 9))
       }
    }

    fun onNavigationBackClicked(view: View) {
        activity?.onBackPressed()
    }

    fun onLogoutClicked(view: View) {
        val bundle = Bundle()
        // The same bundle carrying the email is logged here and then passed to confirmLogout.
        bundle.putString("username", PreferencesManager.getInstance(context)?.userEmail)
        AnalyticsUtil.getInstance().logEvent(context, "logout_initiated", bundle)

        // Runs on this fragment's MainScope so confirmLogout, which suspends, can be called from a
        // click.
        launch {
            confirmLogout(bundle)
        }
    }

    fun onFirmwareAutoDownloadChanged(button: CompoundButton, isChecked: Boolean) {
        viewModel.setFirmwareAutoDownload(isChecked)
    }

    fun openVersionHistory(view: View) {
        // Offline, only a toast is shown; online, the screen opens only when the host is a
        // MainActivity, under the SETTINGS tab.
        if (NetworkUtility.isDeviceOnLine(context)) {
            if (activity is MainActivity) {
                (activity as MainActivity).addFragment(
                    VersionHistoryFragment.newInstance(),
                    false,
                    true,
                    MainActivity.Tab.SETTINGS,
                )
            }
        } else {
            Utility.showToast(context, getString(R.string.no_internet))
        }
    }

    fun onAcbSwitchChanged(button: CompoundButton, isChecked: Boolean) {
        // Flags SiteDataManager so that the device-count screen reloads and picks up the new ACB
        // setting.
        SiteDataManager.getInstance().shouldRefreshDeviceCountScreen = true
        PreferencesManager.getInstance(context)?.saveACBInstallationStatus(isChecked)
    }

    fun onZalleRioUpdateClicked(view: View) {
        // Taps in any state other than UPDATE_NOW are ignored, covering the clickable non-UPDATING
        // states the observer allows.
        if (viewModel.profileDownloadAction.value == SettingsRepo.UpgradeButtonState.UPDATE_NOW) {
            if (!NetworkUtility.isDeviceOnLine(context)) {
                val errorDialogFragment = ErrorDialogFragment()
                errorDialogFragment.mTitle = attachedActivity?.getString(R.string.no_internet)
                errorDialogFragment.mDescription =
                        attachedActivity?.getString(
                            R.string
                                .there_was_a_connection_error_check_that_you_have_network_connectivity,
                        )
                errorDialogFragment.mPositiveButton = attachedActivity?.getString(R.string.ok)
                errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(errorDialogFragment, childFragmentManager, "")
            } else {
                // Online, the update goes to the view model, whose state changes return through
                // profileDownloadAction.
                viewModel.updateGridProfiles()
            }
        }
    }

    fun openZalleRioScreen(view: View) {
        // Unlike openVersionHistory, there is no network check, and the screen is added under the
        // MENU tab.
        if (activity is MainActivity) {
            (activity as MainActivity).addFragment(
                ZalleRioFragment.newInstance(),
                false,
                true,
                MainActivity.Tab.MENU,
            )
        }
    }

    fun openPrivacyPolicy(view: View) {
        Utility.loadUrl(
            activity,
            getString(R.string.privacy_policy),
            Utility.getEnvironment(context).privacyUrl,
        )
    }

    fun openAboutToolkit(view: View) {
        Utility.loadUrl(
            activity,
            getString(R.string.about_installer_toolkit),
            Utility.getEnvironment(context).aboutToolkit,
        )
    }

    fun openPlayStoreForRating(view: View) {
        if (NetworkUtility.isDeviceOnLine(context)) {
            // A null context or package name skips opening the store.
            context?.packageName?.let { Utility.openAppInPlayStore(context, it) }
        } else {
            Utility.showToast(context, getString(R.string.no_internet))
        }
    }

    fun onToolkitVersionClicked(view: View) {
        // Tapping six times within five seconds opens DevModeActivity: the first tap sees 0,
        // schedules the reset and moves the count to 1, and the sixth sees 5. Further taps do not
        // open it again until the reset.
        if (devModeTry == 5) {
            launcherSerialNumberActivity.launch(Intent(context, DevModeActivity::class.java))
        }

        if (devModeTry == 0) {
            // The reset is scheduled only on the first tap of a window, so the window is five
            // seconds from that tap, not from the last.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ devModeTry = 0 }, 5000)
        }
        devModeTry++
    }

    fun openAccountPage(view: View) {
        val intent: Intent = Intent(activity, DalvazaWebActivity::class.java).also {
            // The extra tells DalvazaWebActivity to load the account page.
            it.putExtra("webview_type", DalvazaWebActivity.WebViewType.ACCOUNT_PAGE)
        }
        activity?.startActivity(intent)
    }

    fun onFirmwareDownloadClicked(view: View) {
        // if the install button in the update now state, then, after permission check, proceed with download
        if (!NetworkUtility.isDeviceOnLine(context)) {
            val errorDialogFragment = ErrorDialogFragment()
            errorDialogFragment.mTitle = attachedActivity?.getString(R.string.no_internet)
            errorDialogFragment.mDescription =
                    attachedActivity?.getString(
                        R.string.there_was_a_connection_error_check_that_you_have_network_connectivity,
                    )
            errorDialogFragment.mPositiveButton = attachedActivity?.getString(R.string.ok)
            errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
            DialogUtils.launchDialog(errorDialogFragment, childFragmentManager, "")
        } else if (viewModel.firmwareDownloadAction.value == SettingsRepo.UpgradeButtonState.UPDATE_NOW) {
            // Only UPDATE_NOW continues, and the download starts after the permission check
            // passes.
            checkStoragePermission()
        }
    }
    // endregion

    // region other methods
    private fun autoDownloadZalleRio() {
        // The view model receives the same request as a tap in the UPDATE_NOW state, without the
        // network check that onZalleRioUpdateClicked makes.
        viewModel.updateGridProfiles()
    }

    private fun showLastUpdatedDate(zalleRioLastUpdatedOn: Date?) {
        binding?.tvZalleRioLastUpdated?.apply {
            // A date sets the formatted text and makes the view VISIBLE; null hides it.
            visibility =
                zalleRioLastUpdatedOn?.let {
                    text = attachedActivity?.getString(
                        R.string.last_updated_on,
                        DateUtils.formatDateTime(it),
                    )
                    View.VISIBLE
                } ?: GONE
        }
    }

    private fun showDownloadedProfileCount(noOfProfileDownloaded: Int?) {
        // Null leaves whatever count is already shown.
        noOfProfileDownloaded?.let {
            binding?.tvZalleRioDownload?.text =
                attachedActivity?.getString(
                    R.string.downloaded_profiles,
                    noOfProfileDownloaded,
                )
        }
    }

    private fun showZalleRioName(profile: GridProfilesResponse.ZalleRio?) {
        profile?.let {
            // A missing name with version is shown as an empty string inside the
            // default_profile_name text.
            binding?.tvZalleRioName?.text =
                attachedActivity?.getString(
                    R.string.default_profile_name,
                    it.profileNameWithVersion ?: "",
                )
        }
    }

    private fun showConnectionErrorDialog(
        profileDownloadError: String?,
    ) {
        // Any non-null value opens the dialog; the dialog text comes from resources, not from the
        // string passed in.
        profileDownloadError?.let {
            val errorDialogFragment = ErrorDialogFragment()
            errorDialogFragment.mTitle = attachedActivity?.getString(R.string.no_internet)
            errorDialogFragment.mDescription =
                    attachedActivity?.getString(
                        R.string
                            .there_was_a_connection_error_check_that_you_have_network_connectivity,
                    )
            errorDialogFragment.mPositiveButton = attachedActivity?.getString(R.string.ok)
            errorDialogFragment.mPositiveButtonColor = R.color.dusty_orange
            DialogUtils.launchDialog(
                errorDialogFragment,
                childFragmentManager,
                "",
            )
        }
    }

    /*Grid profile download needs file access: show the permission alert*/
    private fun showFilePermissionAlert(zalleRioDownloadError: String?) {
        zalleRioDownloadError?.let {
            // The alert's action runs checkStoragePermission, which starts the firmware download
            // once all permissions are present.
            DialogUtils.showFilePermissionRequiredAlert(
                context,
                activity as AppCompatActivity,
            ) { checkStoragePermission() }
        }
    }

    private fun showUserProfile(userProfile: Profile?) {
        userProfile?.let { profile ->
            profile.apply {
                binding?.tvProfileName?.apply {
                    visibility = VISIBLE
                    val userName =
                        userDetails.name ?: getString(R.string.unknown)

                    val userCertification =
                        if (userDetails.ensembleCertifiedInstaller == true) {
                            attachedActivity?.getString(R.string.ensemble_certified)
                        } else {
                            ""
                        }

                    // For example, a certified user's text is the name, a space, then the
                    // ensemble_certified string.
                    text = userName + " " + userCertification
                }
            }

            binding?.tvCompany?.apply {
                visibility = VISIBLE
                text = profile.companyDetails?.name
            }
        } ?: run {
            // No profile or no company view: hide both profile lines
            binding?.tvProfileName?.visibility = GONE
            binding?.tvCompany?.visibility = GONE
        }
    }
    //endregion
}
