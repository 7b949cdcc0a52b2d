/*
 * A full-screen Compose dialog that asks for location access and the firmware auto-download
 * preference in one step. The Allow button runs a chain: location permission, then it saves the
 * auto-download choice and asks for storage permission, then it marks setup complete, starts a
 * background download check and launches the next activity. Each permission step can finish
 * through the PermissionUtility listener or later through onRequestPermissionsResult, and both
 * paths lead to the same next step. Checkbox state lives in Compose state and is mirrored into the
 * autoDownloadWifi and autoDownloadWifiCellular fields, which the later steps read. When the
 * fragment is destroyed, it calls the destroyHost callback.
 */
package com.dalvaza.installer.view.postloginsetup

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.dalvaza.installer.utils.ui.theme.EnColor
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.compose.material.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.dalvaza.installer.R
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkConstants
import com.dalvaza.installer.utils.HorizontalSpace
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.VerticalSpace
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * A Text wrapper whose defaults are full width, centred, 16sp, normal weight and grayishBrown; the
 * cards override only size and weight.
 */
@Composable
private fun EnText(
    text: String,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight = FontWeight.Normal,
    color: Color = EnColor.grayishBrown,
    textDecoration: TextDecoration = TextDecoration.None,
    modifier: Modifier = Modifier.fillMaxWidth(),
    textAlign: TextAlign = TextAlign.Center,
){
    Text(text = text, modifier = modifier , color = color , fontSize = fontSize , fontWeight = fontWeight , textDecoration = textDecoration ,
        textAlign = textAlign)
}

/**
 * destroyHost runs from onDestroy; GeneralSetupActivity passes finish(), so destroying the dialog
 * ends that activity.
 */
class PermissionsDialogFragment(private val destroyHost: () -> Unit) : DialogFragment() {
    /**
     * Mirrors the Wi-Fi checkbox and starts true, matching that box's initial state. It chooses
     * WIFI_ONLY or WIFI_CELLULAR and the label that is logged.
     */
    var autoDownloadWifi = true
    /**
     * Mirrors the Wi-Fi-and-cellular checkbox and starts false, matching its initial state.
     */
    var autoDownloadWifiCellular = false

    /**
     * The fragment manager recreates fragments through a no-argument constructor, and that path
     * gets a no-op callback, so a recreated dialog does not finish its host on destroy.
     */
    constructor() : this({})

    @Composable
    fun PermissionsUI() {
        ConstraintLayout(
            modifier = Modifier.fillMaxWidth(),
            content = { PermissionsUIConstraints(this, this@PermissionsDialogFragment) },
        )
    }

    /** The two permission cards with the allow button below them; allow asks for location, then storage. */
    @Composable
    private fun PermissionsUIConstraints(scope: ConstraintLayoutScope, fragment: PermissionsDialogFragment) = with(scope) {
        // Wi-Fi starts checked in StorageUI, so proceeding is allowed at first.
        val canProceedToNextScreen = remember { mutableStateOf(true) }
        // The cards column is pinned to the top of the parent and the button sits 24dp below the
        // bottom of the cards.
        val (cards, allowButton) = createRefs()
        Column(
            modifier = Modifier
                .constrainAs(cards) { top.linkTo(parent.top) }
                .padding(horizontal = 18.dp),
        ) {
            fragment.LocationUI()
            fragment.StorageUI(canProceedToNextScreen)
        }
        // The button is enabled only while StorageUI reports at least one checked option; a click
        // starts the permission chain at the location step.
        Button(
            onClick = { fragment.requestLocationPermission() },
            enabled = canProceedToNextScreen.value,
            modifier = Modifier
                .constrainAs(allowButton) { top.linkTo(cards.bottom, margin = 24.dp) }
                .fillMaxWidth()
                .padding(horizontal = 18.dp),
            content = ComposableSingletonsPermissionsDialogFragmentKt.allowButtonContent,
        )
    }

    /**
     * If both Profile and ITKAppConfig can be created, the firmware manager checks and upgrades
     * firmware; otherwise the profile is fetched with a CheckProfileDownloadListener. The
     * coroutine resumes as soon as the chosen call returns.
     */
    internal suspend fun checkProfileAndDownload(context: Context) =
        suspendCoroutine<Unit> {
            if (Profile.createInstance(context) != null && ITKAppConfig.createInstance(context) != null) {
                val envoyFirmwareManager = EnvoyFirmwareManager.newInstance(context)
                envoyFirmwareManager.checkAndUpgradeFirmware()
            } else {
                DalvazaHelper.fetchProfile(context, CheckProfileDownloadListener<Profile>(context), true)
            }
            it.resume(Unit)
        }

    private fun logEvent(isSkipping: Boolean) {
        val bundle = Bundle()
        // When not skipping, Wi-Fi takes priority. With both boxes checked, autoDownloadWifi is
        // true and "auto_download_over_wifi" is logged. With only cellular checked, the
        // Wi-Fi-and-cellular label is logged.
        val preferenceTypeValue = when {
            isSkipping -> getString(R.string.skipped)
            autoDownloadWifi -> getString(R.string.auto_download_over_wifi)
            else -> getString(R.string.auto_download_over_wifi_and_cellular)
        }
        bundle.putString("preference_type", preferenceTypeValue)
        AnalyticsUtil.getInstance().logEvent(context, "auto_download_preference", bundle)
        Timber.i(
            TAG,
            preferenceTypeValue,
        )
    }


    /**
     * Only a granted status continues to the storage step here; the answer to a new request
     * arrives in onRequestPermissionsResult under LOCATION_PERMISSION_REQUEST_CODE.
     */
    private fun requestLocationPermission() {
        PermissionUtility.checkLocationPermissions(
            this,
            object : PermissionUtility.PermissionStatusListener {
                override fun onPermissionStatusUpdated(
                    isPermissionGranted: Boolean,
                    isPermissionSkipped: Boolean,
                ) {
                    if (isPermissionGranted) {
                        Timber.i("", "Location access already granted")
                        requestStoragePermission()
                    }
                }
            },
        )
    }

    /**
     * The frequency and the auto-download flag are saved before storage access is asked for, so
     * they stay saved even if storage is later denied.
     */
    private fun requestStoragePermission() {
        val preferencesManager = PreferencesManager.getInstance(this.context)
        // 201: Wi-Fi only, 202: Wi-Fi and cellular
        preferencesManager?.setAutoDownloadFrequency(
            when {
                // Wi-Fi wins whenever it is checked: Wi-Fi plus cellular still stores WIFI_ONLY,
                // and only cellular alone stores WIFI_CELLULAR.
                autoDownloadWifi -> NetworkConstants.AutoDownloadPref.WIFI_ONLY
                else -> NetworkConstants.AutoDownloadPref.WIFI_CELLULAR
            })
        // If getInstance returns null, the safe calls skip both writes and the flow still goes on
        // to logging and the storage request.
        preferencesManager?.isFirmwareAutoDownload = true
        logEvent(false)

        PermissionUtility.checkAndRequestFileReadWritePermissions(
            this,
            object : PermissionUtility.PermissionStatusListener {
                override fun onPermissionStatusUpdated(
                    isPermissionGranted: Boolean,
                    isPermissionSkipped: Boolean,
                ) {
                    // As with location, only a granted status moves on here; a new request's
                    // answer arrives under FILE_PERMISSION_REQUEST_CODE.
                    if (isPermissionGranted) {
                        Timber.i("", "Storage access already granted")
                        showNextScreen()
                    }
                }
            },
        )
    }

    private fun showNextScreen() {
        // A detached fragment has no activity, so nothing is recorded or started in that case.
        activity ?: return
        PreferencesManager.getInstance(this.context)?.setPermissionAndAutoDownload(true)
        // The application context is passed to the IO job, so the job does not hold on to the
        // activity or dialog after they are gone.
        val context = requireActivity().applicationContext
        checkAndStartDownload(context)
        val host = activity
        // The next activity is launched only under GeneralSetupActivity, whose launchNextActivity
        // also finishes that activity.
        if (host is GeneralSetupActivity) host.launchNextActivity()
    }

    @Composable
    fun LocationUI() {
        // A static card with a 96dp illustration, a bold 18sp title and a 16sp description; it
        // holds no state.
        val borderStroke = BorderStroke(1.dp, EnColor.black_18)
        Card(
            modifier =
                Modifier
                    .padding(top = 18.dp),
            shape = RoundedCornerShape(16.dp),
            border = borderStroke,
            elevation = 0.dp,
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_location_illustration),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .size(96.dp)
                            .fillMaxWidth()
                            .align(alignment = Alignment.CenterHorizontally),
                )
                VerticalSpace(8.dp)
                val locationTextTitle = resources.getString(R.string.location_access)
                EnText(
                    text = locationTextTitle,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                VerticalSpace(8.dp)
                val locationTextSubtitle = resources.getString(R.string.location_illustration_desc)
                EnText(
                    text = locationTextSubtitle,
                    fontSize = 16.sp,
                )
                VerticalSpace(8.dp)
            }
        }
    }

    @Composable
    fun StorageUI(canProceedToNextScreen: MutableState<Boolean>) {
        val borderStroke = BorderStroke(1.dp, EnColor.black_18)
        Card(
            modifier =
                Modifier
                    .padding(top = 18.dp),
            shape = RoundedCornerShape(16.dp),
            border = borderStroke,
            elevation = 0.dp,
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // These start as Wi-Fi checked and cellular unchecked, matching the field
                // defaults. remember keeps them across recompositions but not when the view is
                // recreated.
                val autoDownloadWifiCheckedState = remember { mutableStateOf(true) }
                val autoDownloadWifiCellularCheckState = remember { mutableStateOf(false) }

                // Proceeding is allowed while at least one auto download option is selected
                fun proceedToNextScreenLogic(
                    canProceedToNextScreen: MutableState<Boolean>,
                    autoDownloadWifiCheckedState: MutableState<Boolean>,
                    autoDownloadWifiCellularCheckState: MutableState<Boolean>,
                ) {
                    // Example: with cellular unchecked, unchecking Wi-Fi sets false || false =
                    // false, which disables Allow; checking cellular then gives true and enables
                    // it again.
                    canProceedToNextScreen.value = autoDownloadWifiCheckedState.value || autoDownloadWifiCellularCheckState.value
                }

                Image(
                    painter = painterResource(id = R.drawable.ic_shield),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .size(96.dp)
                            .fillMaxWidth()
                            .align(alignment = Alignment.CenterHorizontally),
                )
                VerticalSpace(8.dp)
                val autoDownloadTextTitle = resources.getString(R.string.auto_download)
                EnText(
                    text = autoDownloadTextTitle,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                VerticalSpace(8.dp)
                val autoDownloadTextSubtitle = resources.getString(R.string.enable_auto_download)
                EnText(
                    text = autoDownloadTextSubtitle,
                    fontSize = 16.sp,
                )
                VerticalSpace(16.dp)
                val checkBoxColors =
                    CheckboxDefaults.colors(
                        checkedColor = EnColor.dustyOrange,
                        uncheckedColor = Color.Gray,
                        checkmarkColor = EnColor.white,
                        disabledColor = Color.LightGray,
                        disabledIndeterminateColor = Color.LightGray,
                    )
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The checkbox takes the new value it is given, while the label below flips
                    // the current value. Both paths update the Compose state and the field, then
                    // recompute whether Allow is enabled.
                    Checkbox(
                        checked = autoDownloadWifiCheckedState.value,
                        onCheckedChange = {
                            autoDownloadWifiCheckedState.value = it
                            autoDownloadWifi = it
                            proceedToNextScreenLogic(
                                canProceedToNextScreen,
                                autoDownloadWifiCheckedState,
                                autoDownloadWifiCellularCheckState,
                            )
                        },
                        colors = checkBoxColors,
                    )
                    HorizontalSpace(8.dp)
                    // The label is clickable so tapping the text toggles the option just like the
                    // checkbox.
                    Text(
                        text = resources.getString(R.string.auto_download_only_over_wifi),
                        modifier =
                            Modifier.clickable(
                                onClick = {
                                    autoDownloadWifiCheckedState.value =
                                        !autoDownloadWifiCheckedState.value
                                    autoDownloadWifi = autoDownloadWifiCheckedState.value
                                    proceedToNextScreenLogic(
                                        canProceedToNextScreen,
                                        autoDownloadWifiCheckedState,
                                        autoDownloadWifiCellularCheckState,
                                    )
                                },
                            ),
                        color = EnColor.grayishBrown,
                        fontSize = 16.sp,
                    )
                }
                VerticalSpace(8.dp)
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Same pattern as the Wi-Fi row, writing autoDownloadWifiCellular instead.
                    Checkbox(
                        checked = autoDownloadWifiCellularCheckState.value,
                        onCheckedChange = {
                            autoDownloadWifiCellularCheckState.value = it
                            autoDownloadWifiCellular = it
                            proceedToNextScreenLogic(
                                canProceedToNextScreen,
                                autoDownloadWifiCheckedState,
                                autoDownloadWifiCellularCheckState,
                            )
                        },
                        colors = checkBoxColors,
                    )
                    HorizontalSpace(8.dp)
                    Text(
                        text = resources.getString(R.string.auto_download_via_cellular),
                        modifier =
                            Modifier.clickable(
                                onClick = {
                                    autoDownloadWifiCellularCheckState.value =
                                        !autoDownloadWifiCellularCheckState.value
                                    autoDownloadWifiCellular = autoDownloadWifiCellularCheckState.value
                                    proceedToNextScreenLogic(
                                        canProceedToNextScreen,
                                        autoDownloadWifiCheckedState,
                                        autoDownloadWifiCellularCheckState,
                                    )
                                },
                            ),
                        color = EnColor.grayishBrown,
                        fontSize = 16.sp,
                    )
                }
                // below spacer is to give bottom padding below the last checkbox
                VerticalSpace(8.dp)
            }
        }
    }

    companion object {
        /**
         * Tag used for this fragment's Timber log lines.
         */
        private const val TAG = "PermissionsDialogFragment"
    }

    // Setting Dialog Style
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NORMAL with a non-floating, title-less platform theme makes the dialog fill the
        // screen instead of appearing as a small floating window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The composition is disposed when the fragment's view lifecycle is destroyed rather than
        // when the view leaves the window, which matches the fragment's view lifetime.
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
            )
            setContent {
                MaterialTheme {
                    // The fragment instance is handed in so the content can reach its composables
                    // and methods.
                    OnCreateViewContent(
                        dialogueFragment = this@PermissionsDialogFragment,
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback runs after super on every destroy of this instance; with
        // GeneralSetupActivity's lambda, that finishes the host activity.
        destroyHost.invoke()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Grants advance the chain: location goes to the storage request and storage goes to
        // showNextScreen. Denials only log and show a toast, leaving the dialog open so Allow can
        // be tapped again.
        when (requestCode) {
            PermissionUtility.LOCATION_PERMISSION_REQUEST_CODE -> {
                // An interrupted request yields an empty grantResults array, which falls to the
                // denied branch.
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    val bundle =
                        SystemHelpers.createStringBundle("access_state", "granted")
                    AnalyticsUtil.getInstance().logEvent(context, "location_access", bundle)
                    Timber.i("#permission: Permission assigned as granted for location")
                    Timber.i(TAG, "Location access granted")
                    requestStoragePermission()
                } else {
                    val bundle =
                        SystemHelpers.createStringBundle("access_state", "denied")
                    AnalyticsUtil.getInstance().logEvent(context, "location_access", bundle)
                    Timber.i("#permission: Permission denied for location")
                    Utility.showToast(context, getString(R.string.location_access_required))
                }
            }

            PermissionUtility.FILE_PERMISSION_REQUEST_CODE -> {
                if (grantResults.isNotEmpty() &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    val bundle =
                        SystemHelpers.createStringBundle("access_state", "granted")
                    AnalyticsUtil.getInstance().logEvent(context, "storage_access", bundle)
                    Timber.i(
                        TAG,
                        "File access granted",
                    )
                    Timber.i("#permission: Permission assigned as granted for file read/write")
                    showNextScreen()
                } else {
                    val bundle =
                        SystemHelpers.createStringBundle("access_state", "denied")
                    Timber.i("#permission: Permission denied for file read/write")
                    AnalyticsUtil.getInstance().logEvent(context, "storage_access", bundle)
                    Utility.showToast(context, getString(R.string.storage_access_required))
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists by onStart. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for
        // setStatusBarColor to take effect, and here it turns the status bar white.
        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.setStatusBarColor(ContextCompat.getColor(window.context, R.color.white))
            }
        }
    }

    private fun checkAndStartDownload(context: Context): Job {
        // A new scope that is not tied to any lifecycle, so the download work keeps running after
        // the dialog and activity are gone.
        return CoroutineScope(Dispatchers.IO).launch {
            val thisInstance = this@PermissionsDialogFragment

            CheckAndStartDownloadAction(context, thisInstance)()
        }
    }
}

@Composable
private fun OnCreateViewContent(dialogueFragment: PermissionsDialogFragment) {
    // Bridges the fragment's ComposeView into the PermissionsDialogContent renderer.
    PermissionsDialogContent(dialogueFragment).Content()
}
