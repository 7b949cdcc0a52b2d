/*
 * Shows a developer settings screen that loads stored developer preferences into switches and
 * fields, lets the user change them, and writes them all back when Done is tapped or when the back
 * prompt is answered yes. onCreate builds the screen in a fixed order: toolbar, admin-only
 * secondary login, listeners, then readPreferences, and finally the app run statistics. A network
 * switch starts with checkNWSwitchPreconditions, which asks for one missing permission at a time,
 * then switchNetwork. The result comes back through onConnectivityChange or a delayed check, both
 * of which report through updateCurrentNetworkUI. File listings are built as "name##size##date"
 * strings and shown in a single reusable dialog. Shared state is kept in a few fields: the chosen
 * auto-update time, the SSID the user asked for, the switch-in-progress flag and the last file
 * dialog.
 */
package com.dalvaza.installer.view.dev

import android.Manifest.permission
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityDevModeBinding
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.devices.SerialNumber
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.EntrezAuthApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.OAuthApiClientHelper
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.ApplicationTracker
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.NativeClass
import com.dalvaza.installer.utils.NetworkConnectionHelper
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.logging.LogUploadWorker
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.BaseActivity
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.custom.CustomEditText
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class DevModeActivity : BaseActivity() {
    private lateinit var binding: ActivityDevModeBinding

    /**
     * Request code for SerialNumberActivity, matched in onActivityResult. It shares the value 101
     * with the READ_PHONE_STATE permission request, but activity results and permission results
     * arrive through separate callbacks, so the two do not collide.
     */
    private val SERIAL_NUMBER_ACTIVITY: Int = 101
    /**
     * Set to true by showNWSwitchProgress(true) and cleared by the next
     * showNWSwitchProgress(false). While it is false, a hide call leaves the button and the
     * progress view as they are.
     */
    private var isNetworkSwitchInProgress: Boolean = false
    private var isDevOrRndMode = false
    /**
     * Holds the last file-list dialog so that showFiles can dismiss it before opening a new one,
     * which keeps at most one listing on screen.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Starts at the current time and is replaced in readPreferences when a stored auto-update time
     * exists. The time picker changes only its hour and minute, so the date part stays as it was.
     * savePreferences persists it.
     */
    private val autoUpdateTime: Calendar = Calendar.getInstance()
    /**
     * SSID typed for the latest switch attempt, compared after trimming against the connected
     * SSID. It stays empty until a switch is attempted, which keeps updateCurrentNetworkUI from
     * showing the "connected to other network" alert.
     */
    private var userProvidedSSID: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityDevModeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setUpToolbar()
        initSecondaryLogin()
        // Listeners are registered before readPreferences. When a stored value changes a switch
        // from its layout default, the matching listener therefore fires, for example enabling the
        // two API switches when the stored stetho value is true.
        setUpUserActionListeners()
        // readPreferences may call setDalvazaEnvironment, which writes the environment label.
        // setUpDefaults, which runs next, changes only the switch's visibility.
        readPreferences()
        setUpDefaults()
        updateApplicationTracker()
    }

    /*******************************************************************************************
     **  Setup UI
     *******************************************************************************************/
    // Basic setup
    private fun setUpDefaults() {
        // Only the presence of the "show_env_switch" extra matters; its value is never read.
        binding.switchEnvironment.visibility =
            if (intent.hasExtra("show_env_switch")) View.VISIBLE else View.GONE
    }

    // Setup Toolbar
    private fun setUpToolbar() {
        with(binding.tbDevMode) {
            addHeaderTitles(getString(R.string.dev_mode_developer_options))
            // The toolbar back arrow goes through onBackPressed, so it asks whether to save
            // instead of closing straight away.
            setNavigationOnClickListener { onBackPressed() }
        }
        val tvOne = findViewById<TextView>(R.id.tvOne)
        tvOne.setText(R.string.dev_mode_done)
        tvOne.visibility = View.VISIBLE
        // Done saves without a prompt. savePreferences finishes the activity unless validation
        // fails.
        tvOne.setOnClickListener { savePreferences() }
    }

    // Setup Secondary Login
    private fun initSecondaryLogin() {
        //Validate Admin Level
        val profile = Profile.createInstance(this@DevModeActivity, true)
        val loginLayout = binding.installerLoginLayout.root
        // The secondary login and admin systems switch appear only when the profile's dalvazaAdmin
        // flag is true. A missing profile counts as not admin.
        val isDevOrRndLogin = profile?.userDetails?.dalvazaAdmin == true
        if (isDevOrRndLogin) {
            // A logged-in secondary account shows its stored email and a logout label. Otherwise
            // the email input and a login label are shown. Both states share the click listener
            // below; only the label and the visible views differ.
            if (PreferencesManager.getInstance(this)?.isSecondaryAccountLoggedIn == true) {
                with(binding.installerLoginLayout.tvEmail) {
                    text = PreferencesManager.getInstance(this@DevModeActivity)?.secondaryUserEmail
                    visibility = View.VISIBLE
                }
                binding.installerLoginLayout.loginTextInputLayout.visibility = View.GONE
                binding.installerLoginLayout.btnLoginActions.setText(R.string.logout)
            } else {
                binding.installerLoginLayout.tvEmail.visibility = View.GONE
                binding.installerLoginLayout.loginTextInputLayout.visibility = View.VISIBLE
                binding.installerLoginLayout.btnLoginActions.setText(R.string.login)
            }
            binding.installerLoginLayout.btnLoginActions.setOnClickListener { view ->
                Utility.hideKeyboard(view)
                // Hides the keyboard first, then runs checkSyncAndAuthenticate in a coroutine, off
                // the click handler.
                GlobalScope.launch {
                    checkSyncAndAuthenticate()
                }
            }
            // The admin systems switch follows the same dalvazaAdmin check as the login layout.
            binding.switchViewAdminSystems.visibility = View.VISIBLE
        } else {
            binding.switchViewAdminSystems.visibility = View.GONE
        }
        loginLayout.visibility = if (isDevOrRndLogin) View.VISIBLE else View.GONE
    }

    // Setup other UI Components
    private fun setUpUserActionListeners() {
        binding.btnFirmwareFiles.setOnClickListener { loadEnvoyFiles() }
        binding.btnProfileFiles.setOnClickListener { loadProfileFiles() }
        binding.btnViewLogs.setOnClickListener {
            startActivity(Intent(this, ShowLogActivity::class.java))
        }
        binding.btnUploadAppLogs.setOnClickListener { LogUploadWorker.trigger(this) }
        binding.btnShowAllAbGatedFlags.setOnClickListener {
            startActivity(Intent(this, AllAbGatingFlagsActivity::class.java))
        }
        // Opens the picker at the hour and minute held in autoUpdateTime. The last argument
        // selects 12-hour mode, which matches the "hh:mm a" label. The chosen time stays in memory
        // until savePreferences stores it.
        binding.btnChooseTime.setOnClickListener {
            val hour = autoUpdateTime[Calendar.HOUR_OF_DAY]
            val minute = autoUpdateTime[Calendar.MINUTE]
            val timePickerDialog = TimePickerDialog(
                this,
                { _, hourOfDay, selectedMinute ->
                    autoUpdateTime[Calendar.HOUR_OF_DAY] = hourOfDay
                    autoUpdateTime[Calendar.MINUTE] = selectedMinute
                    updateTimeInUi()
                },
                hour,
                minute,
                false
            )

            timePickerDialog.setTitle(R.string.dev_mode_select_auto_update_time)
            timePickerDialog.show()
        }
        // Generates the customer support password for the entered serial number
        binding.btnGeneratePassword.setOnClickListener {
            // Reads the current text of the serial number field and passes it, together with the
            // fixed "installer" argument, to the native call. The returned string is shown in
            // tvPassword.
            binding.tvPassword.text = NativeClass.emupwGetMobilePasswd(
                findViewById<View>(R.id.layout_serial)
                    .findViewById<CustomEditText>(R.id.et_serial_number).text.toString(),
                "installer"
            )
        }
        // Passes true so that switchNetwork actually connects once every precondition is met.
        binding.btnSwitchNetwork.setOnClickListener { checkNWSwitchPreconditions(true) }
        val serialNumberView = binding.layoutSerial.etSerialNumber
        // With no key listener the field cannot be typed into; its value only arrives through
        // SerialNumberActivity in onActivityResult.
        serialNumberView.keyListener = null
        serialNumberView.setOnClickListener {
            // Tapping the field sends input_type 1, and the scan icon below sends 0. Both pass the
            // current field text as "input".
            startSerialNumberActivity(
                1,
                findViewById<View>(R.id.layout_serial)
                    .findViewById<CustomEditText>(R.id.et_serial_number).text.toString()
            )
        }
        binding.layoutSerial.ivScanAction.setOnClickListener {
            startSerialNumberActivity(
                0,
                findViewById<View>(R.id.layout_serial)
                    .findViewById<CustomEditText>(R.id.et_serial_number).text.toString()
            )
        }
        // Disabling the stetho switch only greys out the two sub-switches. savePreferences still
        // stores whatever checked state they hold.
        binding.switchEnableStetho.setOnCheckedChangeListener { _, isChecked ->
            binding.switchEnlightenApi.isEnabled = isChecked
            binding.switchEnableEnvoyApi.isEnabled = isChecked
        }
        binding.switchOverrideUpdateTime.setOnCheckedChangeListener { _, isChecked ->
            binding.btnChooseTime.isEnabled = isChecked
        }
        // The same three views are enabled or disabled together in readPreferences from the stored
        // overrideIp value.
        binding.switchOverrideIp.setOnCheckedChangeListener { _, isChecked ->
            binding.etEnvoyIp.isEnabled = isChecked
            binding.etEnvoySerialNumber.isEnabled = isChecked
            binding.envoyIpSpinner.isEnabled = isChecked
        }
        binding.switchMinSoftware.setOnCheckedChangeListener { _, isChecked ->
            binding.etMinSoftware.isEnabled = isChecked
        }
        binding.switchOverrideMasterUrl.setOnCheckedChangeListener { _, isChecked ->
            binding.etMasterUrl.isEnabled = isChecked
        }
        // Picking an entry applies the environment at once through setDalvazaEnvironment; it does
        // not wait for Done and is not undone by answering no on back.
        binding.switchEnvironment.setOnClickListener {
            val builder = android.app.AlertDialog.Builder(this).setTitle(R.string.connection_to_enlighten)
            builder.setItems(Constants.environments) { _, which ->
                setDalvazaEnvironment(Constants.environments[which])
            }
            builder.show()
        }
        // Both fields are cleared on every toggle, on or off, so an earlier SSID and password
        // never carry over.
        binding.switchOverrideNetwork.setOnCheckedChangeListener { _, isChecked ->
            binding.etNetworkSSID.isEnabled = isChecked
            binding.etNetworkPassword.isEnabled = isChecked
            binding.btnSwitchNetwork.isEnabled = isChecked
            binding.etNetworkSSID.text?.clear()
            binding.etNetworkPassword.text?.clear()
        }
        // Any toggle resets all four API client helpers, whatever the new state. The switch value
        // itself is stored only by savePreferences.
        binding.switchViewAdminSystems.setOnCheckedChangeListener { _, _ ->
            OAuthApiClientHelper.reset()
            OAuth2ApiClientHelper.reset()
            OAuth2ApiClientKtxHelper.reset()
            EntrezAuthApiClientHelper.reset()
        }
        //set up spinner to auto fill serial number
        val spinner = binding.envoyIpSpinner
        // Offers the serial numbers of the current site, or an empty list when no site is loaded.
        val envoySerialNumbers =
            SiteDataManager.getInstance().site?.envoySerialNumbers ?: emptyList()
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_item, envoySerialNumbers
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?, arg2: Int,
                arg3: Long
            ) {
                // Copies the chosen serial into the editable serial field, which savePreferences
                // stores as envoySerialNumber.
                binding.etEnvoySerialNumber.setText(spinner.selectedItem.toString())
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
                // Nothing to do
            }
        }
    }

    internal fun authenticate(){
        // Runs the authentication (it shows the progress dialog first) from an IO dispatcher coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            runAuthentication()
        }
    }

    /**
     * Builds the same listing as loadEnvoyFiles but returns it instead of showing it. Each
     * directory with at least one file adds a header such as "***** dir (3) *****" followed by its
     * three file strings. Directories that are empty or cannot be listed are skipped. The result
     * is an empty array when there are no files, and null when an exception is caught.
     */
    internal fun fetchData(): Array<String>? {
        return try {
            val files = mutableListOf<String>()
            for (info in EnvoyFirmwareVersionInfo.values()) {
                val envoyFiles = File(FileUtils.getFilePath(this, info.directory)).listFiles()
                if (!envoyFiles.isNullOrEmpty()) {
                    files.add("***** ${info.directory} (${envoyFiles.size}) *****")
                    files.addAll(envoyFiles.map { createFileString(it) })
                }
            }
            files.toTypedArray()
        } catch (ex: Exception) {
            Timber.e("Exception : " + ex.localizedMessage)
            null
        }
    }

    private fun loadProfileFiles() {
        try {
            val listOfFiles =
                File(FileUtils.getFilePath(this, Constants.FilePath.GRID_PROFILES)).listFiles()
            // If the directory cannot be listed, including when listFiles returns null, the
            // exception lands in the catch below; it is only logged and no dialog appears.
            val listOfFileDetails = listOfFiles.map { createFileString(it) }
            // The file count goes into the title. An existing but empty directory yields an empty
            // array, so showFiles displays the no-files message.
            showFiles("Grid Profile (${listOfFiles.size} files)", listOfFileDetails.toTypedArray())
        } catch (ex: Exception) {
            Timber.e("Exception : " + ex.localizedMessage)
        }
    }

    private fun loadEnvoyFiles() {
        try {
            // Collects a header line plus one formatted line per file for every firmware directory
            // that has files.
            val files = mutableListOf<String>()
            for (info in EnvoyFirmwareVersionInfo.values()) {
                val envoyFiles = File(FileUtils.getFilePath(this, info.directory)).listFiles()
                if (!envoyFiles.isNullOrEmpty()) {
                    files.add("***** ${info.directory} (${envoyFiles.size}) *****")
                    files.addAll(envoyFiles.map { createFileString(it) })
                }
            }
            // When no directory has files, the array is empty and the dialog shows the no-files
            // message.
            showFiles(
                getString(R.string.dev_mode_envoy_firmware),
                files.toTypedArray()
            )
        } catch (ex: Exception) {
            Timber.e("Exception : " + ex.localizedMessage)
        }
    }

    private fun startSerialNumberActivity(inputType: Int, serialNumber: String) {
        // Always requests the ENVOY device type. The result comes back to onActivityResult under
        // SERIAL_NUMBER_ACTIVITY.
        startActivityForResult(
            Intent(this, SerialNumberActivity::class.java)
                .putExtra("input_type", inputType)
                .putExtra("input", serialNumber)
                .putExtra("device_type", DeviceType.ENVOY.value),
            SERIAL_NUMBER_ACTIVITY
        )
    }

    private fun readPreferences() {
        DevPreferencesManager.getInstance(this)?.let { developerPreferences ->
            developerPreferences.overrideEnvoyFirmwareUrl
            binding.etEnvoyIp.setText(developerPreferences.envoyIp)
            binding.etEnvoySerialNumber.setText(developerPreferences.envoySerialNumber)
            binding.switchEnableCellularCheck.isChecked = developerPreferences.enableCellularModemCheck
            binding.switchEnableConnectToEnvoy.isChecked = developerPreferences.enableConnectToEnvoy
            binding.switchEnableEnvoyFirmwareUpdate.isChecked =
                developerPreferences.isForceEnvoyFirmwareUpdateEnabledInDevOptions
            binding.switchEnableAutoFill.isChecked = developerPreferences.enableAutoFill
            binding.switchEnableEnsembleFirmware.isChecked = developerPreferences.showEnsembleFirmwareVersion
            binding.switchViewAdminSystems.isChecked = developerPreferences.viewAdminSystems
            binding.switchPcs.isChecked = developerPreferences.disablePcs
            binding.switchReduceTimeout.isChecked = developerPreferences.reduceTimeout
            binding.switchForceCommFailure.isChecked = developerPreferences.forceCommFailure
            binding.switchForceRangeTestFailure.isChecked = developerPreferences.forceRangeTestFailure
            binding.switchForceEnsemble2DownloadFailure.isChecked = developerPreferences.forceEnsemble2DownloadFailure
            binding.switchLogComposableRecompositions.isChecked = developerPreferences.logComposableRecompositions

            binding.devFlag1.isChecked = developerPreferences.devFlag1

            // The enabled states are set here explicitly because a checked change listener fires
            // only when the checked state actually changes. If the stored value equals the layout
            // default, the listener would not run.
            val overrideIpEnabled = developerPreferences.overrideIp
            binding.switchOverrideIp.isChecked = overrideIpEnabled
            binding.etEnvoyIp.isEnabled = overrideIpEnabled
            binding.etEnvoySerialNumber.isEnabled = overrideIpEnabled
            binding.envoyIpSpinner.isEnabled = overrideIpEnabled
            binding.switchEnlightenApi.isChecked = developerPreferences.enableStethoForEnlightenApis
            binding.switchEnableEnvoyApi.isChecked = developerPreferences.enableStethoForEnvoyApis

            binding.switchEnableOverlay.isChecked = developerPreferences.enableCameraOverlay
            // Same as above: the two sub-switches are enabled directly from the stored stetho
            // value rather than relying on the listener.
            val stethoEnabled = developerPreferences.enableStetho
            binding.switchEnableStetho.isChecked = stethoEnabled
            binding.switchEnlightenApi.isEnabled = stethoEnabled
            binding.switchEnableEnvoyApi.isEnabled = stethoEnabled

            binding.switchScreenShot.isChecked = developerPreferences.enableScreenShotProtection
            //environment switcher, defaults to qa2 in dev/rnd mode
            val envName = when {
                // When isDevOrRndMode is set, each visit forces QA2 and saves it through
                // setDalvazaEnvironment. Otherwise the stored environment is shown, or "-" when
                // there is none.
                isDevOrRndMode -> {
                    setDalvazaEnvironment(Constants.Env.QA2)
                    Constants.Env.QA2
                }
                else -> PreferencesManager.getInstance(this)?.environment?.envName ?: "-"
            }
            // Shows the chosen environment name in the switch label, using the QA2 name or the
            // stored name or "-".
            binding.switchEnvironment.text = getString(R.string.dev_mode_switch_environment, envName)

            //auto update time
            val overrideUpdateTimeEnabled = developerPreferences.overrideAutoUpdateTime
            binding.switchOverrideUpdateTime.isChecked = overrideUpdateTimeEnabled
            binding.btnChooseTime.isEnabled = overrideUpdateTimeEnabled
            val overrideMasterUrlEnabled = developerPreferences.overrideMasterUrl
            binding.switchOverrideMasterUrl.isChecked = overrideMasterUrlEnabled
            binding.etMasterUrl.isEnabled = overrideMasterUrlEnabled
            binding.etMasterUrl.setText(developerPreferences.masterOverrideUrl)

            //min sw override
            binding.switchMinSoftware.isChecked = developerPreferences.overrideMinSoftwareEnable
            binding.etMinSoftware.apply {
                isEnabled = developerPreferences.overrideMinSoftwareEnable
                setText(developerPreferences.minSoftwareOverride)
            }

            // When no stored time is returned, autoUpdateTime keeps the current time. The label is
            // refreshed either way.
            val date = Utility.getAutoUpdateTime(this)
            date?.time?.let { autoUpdateTime.setTime(it) }
            updateTimeInUi()
        }
    }

    private fun savePreferences() {
        DevPreferencesManager.getInstance(this)?.let { developerPreferences ->
            val url = binding.etMasterUrl.text.toString().let {
                if (it.isNotEmpty() && it[0].isUpperCase()) it[0].lowercase(Locale.getDefault()) + it.substring(1)
                else it
            }

            // Both checks run before any preference is written. A failure shows a toast and
            // returns, so nothing is stored, FirmwareVersions is not reset and the screen stays
            // open.
            if (binding.switchOverrideMasterUrl.isChecked && !Utility.isValidUrl(url)) {
                Utility.showToast(this, getString(R.string.please_enter_a_valid_masteroverride_url))
                return
            }
            val minSwOverride = binding.etMinSoftware.text.toString()
            // A blank minimum software value blocks saving only while its switch is on. With the
            // switch off, the blank text is still stored as minSoftwareOverride.
            if (binding.switchMinSoftware.isChecked && minSwOverride.isBlank()) {
                Utility.showToast(this, getString(R.string.please_enter_min_software))
                return
            }
            developerPreferences.overrideMinSoftwareEnable = binding.switchMinSoftware.isChecked
            developerPreferences.minSoftwareOverride = minSwOverride

            developerPreferences.envoyIp = binding.etEnvoyIp.text.toString()
            developerPreferences.envoySerialNumber = binding.etEnvoySerialNumber.text.toString()
            // Stored as true only when the switch is on and the IP field has text. With the switch
            // on and an empty IP, false is stored.
            developerPreferences.overrideIp = binding.switchOverrideIp.isChecked && binding.etEnvoyIp.text?.isNotEmpty() == true
            developerPreferences.enableAutoFill = binding.switchEnableAutoFill.isChecked
            developerPreferences.enableStethoForEnlightenApis = binding.switchEnlightenApi.isChecked
            developerPreferences.enableStethoForEnvoyApis = binding.switchEnableEnvoyApi.isChecked
            developerPreferences.enableStetho = binding.switchEnableStetho.isChecked

            developerPreferences.serverLocalisation = binding.switchEnableServerLocalization.isChecked
            developerPreferences.disablePcs = binding.switchPcs.isChecked
            developerPreferences.reduceTimeout = binding.switchReduceTimeout.isChecked
            developerPreferences.showEnsembleFirmwareVersion = binding.switchEnableEnsembleFirmware.isChecked

            developerPreferences.overrideAutoUpdateTime = binding.switchOverrideUpdateTime.isChecked
            // The time is written whether or not the override switch is on; overrideAutoUpdateTime
            // above records whether it applies.
            developerPreferences.setUpdateTime(autoUpdateTime.time)
            developerPreferences.enableCameraOverlay = binding.switchEnableOverlay.isChecked
            developerPreferences.enableScreenShotProtection = binding.switchScreenShot.isChecked
            developerPreferences.enableCellularModemCheck = binding.switchEnableCellularCheck.isChecked
            developerPreferences.enableConnectToEnvoy = binding.switchEnableConnectToEnvoy.isChecked
            developerPreferences.isForceEnvoyFirmwareUpdateEnabledInDevOptions =
                binding.switchEnableEnvoyFirmwareUpdate.isChecked
            developerPreferences.viewAdminSystems = binding.switchViewAdminSystems.isChecked
            developerPreferences.overrideMasterUrl = binding.switchOverrideMasterUrl.isChecked
            // This must run before masterOverrideUrl is overwritten on the next line, because it
            // compares the stored value against the field. Any difference deletes the master
            // package directory and stops all downloads, even when the override switch is off.
            removeOldFilesAndStopDownloadIfMasterOverrideUrlChanged(developerPreferences)
            developerPreferences.masterOverrideUrl = url
            developerPreferences.forceCommFailure = binding.switchForceCommFailure.isChecked
            developerPreferences.forceRangeTestFailure = binding.switchForceRangeTestFailure.isChecked
            developerPreferences.forceEnsemble2DownloadFailure = binding.switchForceEnsemble2DownloadFailure.isChecked
            developerPreferences.logComposableRecompositions = binding.switchLogComposableRecompositions.isChecked

            developerPreferences.devFlag1 = binding.devFlag1.isChecked

            Timber.d("envoySerialNumber = ${developerPreferences.envoySerialNumber}")

            Timber.d("enableAutoFill = ${developerPreferences.enableAutoFill}")
            Timber.d("enableStethoForEnlightenApis = ${developerPreferences.enableStethoForEnlightenApis}")
            Timber.d("enableStethoForEnvoyApis = ${developerPreferences.enableStethoForEnvoyApis}")
            Timber.d("enableStetho = ${developerPreferences.enableStetho}")

            Timber.d("serverLocalisation = ${developerPreferences.serverLocalisation}")
            Timber.d("disablePcs = ${developerPreferences.disablePcs}")
            Timber.d("reduceTimeout = ${developerPreferences.reduceTimeout}")

            Timber.d("overrideEnvoyFirmwareUrl = ${developerPreferences.overrideEnvoyFirmwareUrl}")
            Timber.d("showEnsembleFirmwareVersion = ${developerPreferences.showEnsembleFirmwareVersion}")
            Timber.d("overrideAutoUpdateTime = ${developerPreferences.overrideAutoUpdateTime}")
            Timber.d("enableCameraOverlay = ${developerPreferences.enableCameraOverlay}")
            Timber.d("enableScreenShotProtection = ${developerPreferences.enableScreenShotProtection}")
            Timber.d("enableCellularModemCheck = ${developerPreferences.enableCellularModemCheck}")
            Timber.d("enableConnectToEnvoy = ${developerPreferences.enableConnectToEnvoy}")
            Timber.d("isForceEnvoyFirmwareUpdateEnabledInDevOptions = ${developerPreferences.isForceEnvoyFirmwareUpdateEnabledInDevOptions}")
            Timber.d("viewAdminSystems = ${developerPreferences.viewAdminSystems}")
            Timber.d("overrideMasterUrl = ${developerPreferences.overrideMasterUrl}")
            Timber.d("masterOverrideUrl = ${developerPreferences.masterOverrideUrl}")
            Timber.d("forceCommFailure = ${developerPreferences.forceCommFailure}")
            Timber.d("forceRangeTestFailure = ${developerPreferences.forceRangeTestFailure}")
            Timber.d("forceABGatingAPIFailure = ${developerPreferences.forceEnsemble2DownloadFailure}")

            Timber.d("logComposableRecompositions = ${developerPreferences.logComposableRecompositions}")
            Timber.d("devFlag1 = ${developerPreferences.devFlag1}")

            Timber.d("autoUpdateTime = $autoUpdateTime")
            Timber.d("minSoftwareOverrideEnabled = ${developerPreferences.overrideMinSoftwareEnable}")
            Timber.d("minSoftwareOverride = ${developerPreferences.minSoftwareOverride}")
        }

        // These three steps also run when no DevPreferencesManager instance is returned, so the
        // screen closes with the toast even though nothing was stored.
        FirmwareVersions.reset()
        Utility.showToast(this, getString(R.string.dev_mode_developer_preferences_updated))
        this@DevModeActivity.finish()
    }

    // When the master override url changed, delete the master package files and stop all downloads.
    private fun removeOldFilesAndStopDownloadIfMasterOverrideUrlChanged(
        developerPreferences: DevPreferencesManager
    ) {
        val oldUrl = developerPreferences.masterOverrideUrl

        // Compares against the raw field text, before the leading-capital lowercasing that
        // savePreferences applies to the stored value.
        val newUrl = binding.etMasterUrl.text.toString()

        if (oldUrl != newUrl) {
            Timber.i("removing old master override url files")

            // Clears the downloaded master package directory so that files fetched from the
            // previous URL are not kept.
            FileUtils.deleteDirectory(
                FileUtils.getFilePath(
                    this, EnvoyFirmwareVersionInfo.MASTER_PACKAGE.directory
                )
            )
            EnvoyFirmwareManager.newInstance(applicationContext).stopAllDownloads()
        }
    }

    /**
     * Resets all four API client helpers before the environment changes. valueOf throws
     * IllegalArgumentException if the upper-cased name matches no Constants.Environment entry, and
     * in that case nothing is stored.
     */
    private fun setDalvazaEnvironment(env: String) {
        OAuthApiClientHelper.reset()
        OAuth2ApiClientHelper.reset()
        OAuth2ApiClientKtxHelper.reset()
        EntrezAuthApiClientHelper.reset()
        val environment = Constants.Environment.valueOf(env.toUpCase())
        PreferencesManager.getInstance(this)?.setEnvironment(environment)
        Bundle().putString("environment", env)
        Timber.i("$env mode enabled")
        // Updates the label right away, so the picker choice is visible without reloading
        // preferences.
        binding.switchEnvironment.text = getString(R.string.dev_mode_switch_environment, env)
    }

    /*******************************************************************************************
     **  Prefilled UI Population
     *******************************************************************************************/
    private fun updateTimeInUi() {
        // Uses a 12-hour pattern, so 14:05 is shown as "02:05" followed by the locale's PM marker.
        binding.btnChooseTime.text = DateUtils.DateFormat.get("hh:mm a").format(autoUpdateTime.time)
    }

    private fun updateApplicationTracker() {
        // Each value falls back to the "na" string when the tracker instance or the value is null.
        binding.tvStartCount.text =
            ApplicationTracker.getInstance(applicationContext)?.getAppRunCount()?.toString()
                ?: getString(R.string.na)
        val currentRunDuration = ApplicationTracker.getInstance(applicationContext)?.getAppCurrentRunDuration()
        // Durations are held in milliseconds and cut to whole minutes, so 125000 ms shows as "2m".
        binding.tvCurrentDuration.text = currentRunDuration?.let {
            "${TimeUnit.MILLISECONDS.toMinutes(it)}m"
        } ?: getString(R.string.na)
        val runDuration = ApplicationTracker.getInstance(applicationContext)?.getAppRunDuration()
        binding.tvTotalDuration.text = runDuration?.let {
            "${TimeUnit.MILLISECONDS.toMinutes(it)}m"
        } ?: getString(R.string.na)
        binding.tvRating.text = ApplicationTracker.getInstance(applicationContext)?.getRatingStatus()
    }

    /*******************************************************************************************
     **  Dialog
     *******************************************************************************************/
    internal fun showFiles(title: String, data: Array<String>?) {

        // Dismisses any earlier listing before building a new one.
        alertDialog?.dismiss()
        val dialog = AlertDialog.Builder(this).setTitle(title)

        // A null or empty array shows the no-files message instead of a list.
        if (!data.isNullOrEmpty()) {
            // No click listener is given, so tapping a row does not dismiss the dialog through the
            // builder. Row behavior is left to DevModeFileAdapter.
            dialog.setAdapter(getAdapter(data), null)
        } else {
            dialog.setMessage(R.string.dev_mode_no_files_found)
        }
        dialog.setPositiveButton(R.string.ok, null)
        alertDialog = dialog.show()
    }

    fun getAdapter(items: Array<String>): ListAdapter {
        // Items are the "name##size##date" strings built by createFileString. The adapter receives
        // both this activity and the application context.
        return DevModeFileAdapter(items, this@DevModeActivity, applicationContext)
    }

    /**
     * Holds references to one list row's views; every field starts as null.
     */
    class ViewHolder {
        var fileName: TextView? = null
        var fileSize: TextView? = null
        var modifiedDate: TextView? = null
        var clearEnvoyFiles: Button? = null
    }

    /**
     * Switches the network from connected NW to network provided in Dev options input fields.
     */
    private fun switchNetwork(isCheckPermissionAllowed: Boolean) {
        // With false, the call does nothing; the permission-denied path calls the checks with
        // false and so can reach here without connecting.
        if (isCheckPermissionAllowed) {
            val ssid = binding.etNetworkSSID.text.toString()
            val password = binding.etNetworkPassword.text.toString()
            // The SSID is required and the password may be empty.
            if (ssid.isEmpty()) {
                showNetworkSwitchAlert(getString(R.string.please_enter_mandatory_fields))
            } else {
                userProvidedSSID = ssid
                // Check if already connected to SSID
                if (NetworkConnectionHelper.getSSID(this) != ssid.trim()) {
                    val pass = if (password.isEmpty()) "" else password
                    showNWSwitchProgress(true)
                    NetworkConnectionHelper.connectToNetwork(this, ssid, pass)
                    val handler = Handler()
                    // After the SECONDS_60 delay, if the device is still not on the requested
                    // SSID, the current SSID is reported as a failed switch. That hides the
                    // progress view and shows the "other network" alert, unless the SSID is empty
                    // or unknown.
                    handler.postDelayed({
                        val connectedNWSSID = NetworkConnectionHelper.getSSID(this)
                        if (connectedNWSSID.trim() != userProvidedSSID.trim()) {
                            updateCurrentNetworkUI(NetworkConnectionHelper.getSSID(applicationContext), true, false)
                        }
                    }, Constants.TimeConstants.SECONDS_60)
                } else {
                    Utility.showToast(
                        this, "${getString(R.string.dev_mode_already_connected)} $ssid", Toast.LENGTH_SHORT
                    )
                    Timber.i("already connected with SSID :$ssid")
                }
            }
        }
    }

    /**
     * Add listener to get the switch network flow completed.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Only connect events are handled. A match with the requested SSID takes the success path,
        // and any other SSID takes the failure path.
        if (isConnected) {
            val connectedNWSSID = NetworkConnectionHelper.getSSID(applicationContext)
            // Before any switch attempt, userProvidedSSID is empty, so a nonempty SSID takes the
            // failure branch. The alert there is suppressed because no SSID was requested.
            if (connectedNWSSID.trim() == userProvidedSSID.trim()) {
                updateCurrentNetworkUI(userProvidedSSID, true, true)
            } else {
                updateCurrentNetworkUI(connectedNWSSID, true, false)
                Timber.i(" onConnectivityChange : connected to other network -$connectedNWSSID")
            }
        }
    }

    /**
     * Updates the Network SSID UI.
     */
    private fun updateCurrentNetworkUI(
        connectedSSID: String?, isShowAlert: Boolean, isNWSwitchSuccess: Boolean
    ) {
        Timber.i("updateCurrentNetworkUI $connectedSSID")
        if (isNWSwitchSuccess) {
            // An empty, null or "<unknown ssid>" value shows "not available" and leaves the
            // progress view as it is.
            if (connectedSSID.isNullOrEmpty() || connectedSSID == "<unknown ssid>") {
                binding.textCurrentNetwork.text =
                    "${getString(R.string.dev_mode_current_network)} ${getString(R.string.not_available)}"
            } else {
                showNWSwitchProgress(false)
                // Only on success does isShowAlert decide whether to show the alert. The failure
                // branch below ignores it.
                if (isShowAlert) showNetworkSwitchAlert(
                    "${getString(R.string.dev_mode_connected_to)} $connectedSSID"
                )
                binding.textCurrentNetwork.text =
                    "${getString(R.string.dev_mode_current_network)} $connectedSSID"
            }

        } else {
            // Same unavailable-SSID handling as the success branch: the label changes, but the
            // progress state does not.
            if (connectedSSID.isNullOrEmpty() || connectedSSID == "<unknown ssid>") {
                binding.textCurrentNetwork.text =
                    "${getString(R.string.dev_mode_current_network)} ${getString(R.string.not_available)}"
            } else {
                showNWSwitchProgress(false)
                // The "connected to other network" alert names the requested SSID, not the
                // connected one, and appears only after a switch has been attempted.
                if (userProvidedSSID.isNotEmpty()) {
                    showNetworkSwitchAlert(
                        "${getString(R.string.dev_mode_connected_to_other_network)} $userProvidedSSID"
                    )
                }
                binding.textCurrentNetwork.text =
                    "${getString(R.string.dev_mode_current_network)} $connectedSSID"
            }
        }
        Timber.i(binding.textCurrentNetwork.text.toString())
    }

    /**
     * Enables the network switch progress.
     */
    private fun showNWSwitchProgress(isShow: Boolean) {
        // While a switch is in progress, the button is hidden so that a second attempt cannot
        // start.
        if (isShow) {
            binding.progressNetSwitch.visibility = View.VISIBLE
            binding.btnSwitchNetwork.visibility = View.GONE
            isNetworkSwitchInProgress = true
        } else {
            if (isNetworkSwitchInProgress) {
                isNetworkSwitchInProgress = false
                binding.progressNetSwitch.visibility = View.GONE
                binding.btnSwitchNetwork.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the network label without a success flag. If an earlier attempt's SSID is
        // still set and the device is on another network, the failure branch shows the "other
        // network" alert again on every resume.
        updateCurrentNetworkUI(NetworkConnectionHelper.getSSID(this), false, false)
    }

    private fun showNetworkSwitchAlert(message: String) {
        try {
            // BadTokenException is thrown when the window can no longer show dialogs, for example
            // when the activity is finishing; it is logged and no alert appears.
            DialogUtils.showBasicYesNoDialog(
                this,
                false,
                message = message,
                btnYesText = getString(R.string.ok),
                okCallback = { Timber.i(message) })
        } catch (badToken: WindowManager.BadTokenException) {
            Timber.e("Exception : " + badToken.localizedMessage)
        }
    }

    companion object {
        enum class FileSize(val size: Long, val unit: String) {
            /**
             * Thresholds in bytes: KB is 1024, MB is 1048576 and GB is 1073741824.
             */
            KB(1024, "kb"), MB(KB.size * 1024, "mb"), GB(MB.size * 1024, "gb");
        }
    }


    /*******************************************************************************************
     **  Network specific calls
     **  They require the phone state, Wi-Fi state and location permissions
     *******************************************************************************************/
    /**
     * request to get permission allowed or not
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Each request asks for a single permission, so only the first result is checked. On
            // denial the checks run again with switching off, which requests the same
            // still-missing permission again. On a grant nothing runs here, and the user taps
            // switch again to continue.
            101, 102, 103, 104 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    Timber.i("#permission: Permission denied for network")
                    checkNWSwitchPreconditions(false)
                }
            }
        }
    }

    /**
     * Checks that location is enabled and the runtime permissions are granted one by one,
     * then switches the network.
     * @param isSwitch
     */
    private fun checkNWSwitchPreconditions(isSwitch: Boolean) {
        // Location must be enabled; otherwise offer to open the location settings.
        if (!Utility.isGPSEnabled(this)) {
            val message = getString(R.string.dev_mode_location_enable)
            DialogUtils.showBasicYesNoDialog(
                this,
                false,
                message = message,
                btnYesText = getString(R.string.ok),
                okCallback = { startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)) })
        } else if (ContextCompat.checkSelfPermission(
                this, permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Only one permission is requested per pass, in this order: phone state, Wi-Fi change,
            // fine location, coarse location. Each grant needs another call of this method to
            // reach the next check.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(permission.READ_PHONE_STATE),
                101
            )
        } else if (ContextCompat.checkSelfPermission(
                this, permission.CHANGE_WIFI_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(permission.CHANGE_WIFI_STATE),
                102
            )
        } else if (ContextCompat.checkSelfPermission(
                this, permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(permission.ACCESS_FINE_LOCATION),
                103
            )
        } else if (ContextCompat.checkSelfPermission(
                this, permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(permission.ACCESS_COARSE_LOCATION),
                104
            )
        } else {
            // Reached only when location is on and all four permissions are granted.
            switchNetwork(isSwitch)
        }
    }

    /*******************************************************************************************
     **  ActivityResult
     *******************************************************************************************/
    /**
     * Puts the serial number returned by the serial number screen into the serial number field.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The field is updated only for this request code, with RESULT_OK and non-null data. A
        // missing serial_number extra sets null, which leaves the field empty.
        if (requestCode == SERIAL_NUMBER_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    val serialNumber: SerialNumber? =
                        data.getParcelableExtra("serial_number")
                    binding.layoutSerial.etSerialNumber.setText(serialNumber?.serialNumber)
                }
            }
        }
    }

    /**
     * Asks whether the preferences should be saved before leaving.
     */
    override fun onBackPressed() {
        // Yes runs savePreferences, which stays on screen if validation fails. No falls through to
        // the normal back behavior and leaves without saving.
        DialogUtils.showBasicYesNoDialog(
            this,
            false,
            message = getString(R.string.dev_mode_do_you_want_to_save_the_preferences),
            btnYesText = getString(R.string.yes),
            btnNoText = getString(R.string.no),
            okCallback = { savePreferences() },
            cancelCallback = { super.onBackPressed() })
    }

    /*******************************************************************************************
     **  Profile API (Get profile from Server - API)
     *******************************************************************************************/
    /**
     * Validate the Installer Profile using profile API
     *
     */
    internal fun validateInstaller(email: String, callCompleteListener: CallCompleteListener<Int>?) {
        // When offline, the listener is called at once with false and the code 1000. When online
        // but no userId is stored, no request is made and the listener is never called.
        if (NetworkUtility.isDeviceOnLine(this)) {
            PreferencesManager.getInstance(this)?.let { preferencesManager ->
                preferencesManager.userId?.let {
                    val headerMap: HashMap<String, String?> =
                        HashMap()
                    // Sends only the language part of the default locale, for example "en".
                    headerMap["locale"] =
                        Locale.getDefault().language
                    // The response is delivered to DevModeProfileCallback, which receives the
                    // caller's listener.
                    OAuth2ApiClientHelper.getInstance(this)?.userProfile(headerMap, email)?.enqueue(DevModeProfileCallback(callCompleteListener))
                }
            }
        } else {
            Timber.i("Network Error On Profile Fetch")
            callCompleteListener?.onComplete(false, 1000)
        }
    }

    /**
     * Produces "name##size##date", for example "a.bin##2 mb##" followed by the formatted date. The
     * date is built from Date.toString() of the last-modified time.
     */
    private fun createFileString(file: File) =
        "${file.name}##${getFileSize(file.length())}##${DateUtils.formatDate(Date(file.lastModified()).toString())}"

    /**
     * Uses strict greater-than and integer division. 1024 bytes shows as "1024 bytes", 1536 as "1
     * kb", and 3145728 as "3 mb".
     */
    private fun getFileSize(length: Long): String =
        when {
            length > FileSize.GB.size -> "${length / FileSize.GB.size} ${FileSize.GB.unit}"
            length > FileSize.MB.size -> "${length / FileSize.MB.size} ${FileSize.MB.unit}"
            length > FileSize.KB.size -> "${length / FileSize.KB.size} ${FileSize.KB.unit}"
            else -> "$length bytes"
        }
}
