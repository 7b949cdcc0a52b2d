/*
 * Runs the app's main screen. A bottom navigation bar switches among tab containers, each a
 * ContainerFragment held by the Tab enum, and screen pushes, back presses, permission results and
 * activity results go to the active tab's child fragment stack. onCreate sets up location,
 * analytics, background jobs and session receivers, then checks storage permission; that leads to
 * fetching the profile, the firmware alert check, the grid profile download and building the
 * navigation menu. Location comes from LocationManager updates and a bound
 * FetchAddressIntentService into locationListener. Other screens reach the activity through
 * getInstance() and the refresh methods, which look up child fragments by tag.
 */
package com.dalvaza.installer.view.home

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.location.Address
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityMainBinding
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareAlert
import com.dalvaza.installer.model.data.DialogOptions
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.synchronization.DailySyncBaseJob
import com.dalvaza.installer.utils.AWSUtil
import com.dalvaza.installer.utils.AppUpdateUtil
import com.dalvaza.installer.utils.ApplicationTracker
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.FetchAddressIntentService
import com.dalvaza.installer.utils.GridProfilesDownloader
import com.dalvaza.installer.utils.InAppRating
import com.dalvaza.installer.utils.PermissionUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.listeners.LocationAsyncListener
import com.dalvaza.installer.utils.listeners.OnResultListener
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.utils.logging.ActivationLogUtils
import com.dalvaza.installer.utils.logging.LogUploadCheckWorker
import com.dalvaza.installer.utils.logging.LogUploadWorker
import com.dalvaza.installer.utils.support.RangeTestUtils
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.utils.trimAgf
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.gridprofiles.GridProfilesViewModel
import com.dalvaza.installer.view.menu.MenuFragment
import com.dalvaza.installer.view.menu.WebViewFragment
import com.dalvaza.installer.view.settings.SettingsFragment
import com.dalvaza.installer.view.sitelisting.LocationChangeListener
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.dalvaza.installer.view.splash.SplashScreenActivity
import com.dalvaza.installer.view.support.SupportFragment
import com.dalvaza.installer.view.support.SupportNewUIFragment
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepThreeFragment
import com.dalvaza.installer.view.support.systemrecovery.EnchargesDiscoveryFragment
import com.dalvaza.installer.view.support.systemrecovery.StartBlackstartFragment
import com.dalvaza.installer.view.support.systemrecovery.SystemRecoveryFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoWebFragment
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment
import com.dalvaza.installer.view.systems.gatewayconnectivity.HemGatewayConnectivityFragment
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaPhaseSelectionFragment
import com.dalvaza.installer.view.systems.siteconfiguration.SiteConfigurationFragment
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenConfigurationFragment
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mivinix.evselib.Constant
import com.mivinix.evselib.EvseConstants

import dagger.hilt.android.AndroidEntryPoint

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber
import app.home.MainActivityObserver

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(), LocationListener, CoroutineScope by MainScope(),
        PermissionUtility.PermissionStatusListener {

    /**
     * Inflated in onCreate before any other view work; its root also anchors the relaunch snackbar
     * in checkAppRelaunchRequired.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Country code of the first geocoded address, written by locationListener through setCountry;
     * stays null until an address has been resolved.
     */
    internal var country: String? = null
    /**
     * Last location handed to locationListener; it is passed back to the service as the starting
     * point, and latitude and longitude fall back to 0.0 while it is null.
     */
    private var currentLocation: Location? = null
    /**
     * Remembers the ensemble profile chosen in onEnsembleZalleRioSelected, so the file-permission
     * grant in onRequestPermissionsResult can start its download again.
     */
    private var ensembleUserZalleRioSelected: GridProfilesResponse.ZalleRio? = null

    /**
     * Assigned only in checkAndDownloadGridProfiles; any read before that, including the
     * zalleRioData reads in the selection handlers, throws UninitializedPropertyAccessException.
     */
    lateinit var gridProfilesViewModel: GridProfilesViewModel
    /**
     * Keeps the grid profile fetch and its observer registration to one run per activity instance,
     * because checkAndDownloadFirmware, whose callback starts it, has several callers.
     */
    private var isZalleRioDownloadChecked: Boolean = false
    private var locationChangeListener: LocationChangeListener? = null
    /**
     * True only between onServiceConnected and the next onServiceDisconnected or onStop;
     * requestLocationUpdates asks the service for a location only while it is true.
     */
    private var mBound: Boolean = false
    lateinit var mLocationManager: LocationManager
    /**
     * Set on the first service connection; until then every getLocation call goes through ?. and
     * does nothing.
     */
    var mService: FetchAddressIntentService? = null
    /**
     * Non-ensemble counterpart of ensembleUserZalleRioSelected, set in
     * onNonEnsembleZalleRioSelected and replayed when file permission is granted.
     */
    private var nonEnsembleUserZalleRioSelected: GridProfilesResponse.ZalleRio? = null
    /**
     * Created and registered for the two forced-login actions in onCreate, unregistered in
     * onDestroy.
     */
    private var sessionreceiver: SessionHandlerReceiver? = null
    /**
     * Set to true when the grid profile pop-up's Settings button is pressed; other screens read
     * and reset it through the getter and setter.
     */
    private var shouldNavigateToSettings: Boolean = false
    /**
     * True from the moment the relaunch snackbar is shown until its button is pressed;
     * onRefreshChanged does nothing while it is set, so a second snackbar is not stacked on the
     * first.
     */
    private var snackBarInProgress: Boolean = false
    /**
     * Administrative area (adminArea) of the first geocoded address, written through setState.
     */
    internal var state: String? = null

    /**
     * Also handed out by isRefresh(); the activity only exposes it and never posts to it itself.
     */
    internal val isRefresh = MutableLiveData<Boolean>()
    private val activityViewModel: MainActivitySharedViewModel by viewModels()
    /**
     * Registered in onResume and unregistered in onPause, so async dialogs are shown only while
     * the activity is in the foreground.
     */
    private val asyncDialogReceiver = AsyncDialogBroadcastReceiver()

    /**
     * Receives the service's geocoding result. The location is stored even when no address came
     * back; with addresses, only the first is used, for country, state and the site list title.
     */
    internal val locationListener = object : LocationAsyncListener {
        override fun onLocationFetchComplete(location: Location?, addresses: List<Address>?, error: String?) {
            currentLocation = location
            if (!addresses.isNullOrEmpty()) {
                val result: Address = addresses[0]
                setCountry(result.countryCode)
                setState(result.adminArea)
                // The title can be set only when the HOME container is attached, since its child
                // manager is searched by the "SystemsListFragment" tag.
                if (Tab.HOME.fragment.isAdded) {
                    // The title falls back from subLocality to featureName to an empty string, so
                    // an address without either clears the title.
                    val fragment: SystemsListFragment? = Tab.HOME.fragment.childFragmentManager.findFragmentByTag("SystemsListFragment") as SystemsListFragment?
                    (fragment)?.setTitle(
                        result.subLocality ?: result.featureName ?: "")
                } else {
                    return
                }
            }
        }
    }

    @JvmField var activeTab = Tab.HOME

    /**
     * Returning true marks the pressed item as selected. Each branch names the tab in a
     * "tab_selection" analytics event, and an unmatched id still logs the event with an empty
     * bundle.
     */
    private val navigationListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        val bundle = Bundle()
        when (item.itemId) {
            R.id.navigation_systems -> {
                // Chosen again while it is shown (the tab, or a screen going to it), it brings its site list back on top.
                if (activeTab == Tab.HOME) Tab.HOME.fragment.childFragmentManager.popBackStack(SystemsListFragment::class.java.simpleName, 0)
                showTab(Tab.HOME)
                bundle.putString("selected_tab", "Systems")
            }
            R.id.navigation_support -> {
                // The Support item opens SUPPORT_NEW; this listener has no route to the older
                // SUPPORT tab.
                showTab(Tab.SUPPORT_NEW)
                bundle.putString("selected_tab", "Support")
            }

            R.id.navigation_dashboard -> {
                showTab(Tab.DASHBOARD)
                bundle.putString("selected_tab", "Dashboard")
            }
            R.id.navigation_menu -> {
                showTab(Tab.MENU)
                // Runs after showTab so that a SettingsFragment already on top of the MENU stack
                // is refreshed whenever the Menu item is chosen.
                refreshSettingsScreen()
                bundle.putString("selected_tab", "Menu")
            }
            R.id.navigation_settings -> {
                showTab(Tab.SETTINGS)
                bundle.putString("selected_tab", "Settings")
            }
        }
        AnalyticsUtil.getInstance().logEvent(this, "tab_selection", bundle)
        true
    }

    /**
     * Binds FetchAddressIntentService between onStart and onStop; on connection it asks for a
     * location right away, starting from whatever location is already stored.
     */
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            try {
                // The cast succeeds only for the in-process LocalBinder; any other binder throws,
                // and the exception is logged with mService left unset.
                val binder = service as FetchAddressIntentService.LocalBinder
                mService = binder.getService()
                mBound = true
                // Launched in the activity's MainScope, so the call runs on the main thread and is
                // cancelled by cancel() in onDestroy.
                launch {
                    mService?.getLocation(mLocationManager, currentLocation, locationListener)
                }
            } catch (exception: Exception) {
                Timber.e("Failed to get service object ${exception.localizedMessage}")
            }
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }

    /**
     * Each update outcome unregisters the listener, so AppUpdateUtil drops it after one answer;
     * onResume registers it again through checkInAppUpdate.
     */
    private val appUpdateListener = object : AppUpdateUtil.AppUpdateListener {
        override fun appAlreadyUptoDate() {
            AppUpdateUtil.unregisterAppUpdateListener()
        }

        override fun appUpdateInfoNotAvailable() {
            AppUpdateUtil.unregisterAppUpdateListener()
        }

        override fun appUpdateLater() {
            AppUpdateUtil.unregisterAppUpdateListener()
        }

        override fun startAppUpdate(isImmediateUpdate: Boolean) {
            AppUpdateUtil.unregisterAppUpdateListener()
        }
    }

    /**
     * Called from the profile callback in checkAndDownloadFirmware. The view model is created here
     * rather than as a field initializer, and the flag makes later calls no-ops.
     */
    private fun checkAndDownloadGridProfiles() {
        if (!isZalleRioDownloadChecked) {
            gridProfilesViewModel = ViewModelProvider(this).get(GridProfilesViewModel::class.java)
            Timber.i("startZalleRioDownload()")
            startZalleRioDownload()
            isZalleRioDownloadChecked = true
        }
    }

    /**
     * checks external storage read write access permission and fetches firmware and grid profiles
     * if the permission exists already.
     */
    private fun checkStoragePermission() {
        // An empty list means no file permission is missing, so the profile and firmware check
        // starts now; otherwise the request runs first and onPermissionStatusUpdated resumes the
        // same check whatever the user chose.
        if (PermissionUtility.checkFileAccessPermissions(this).isEmpty()) {
            checkAndDownloadFirmware()
        } else {
            PermissionUtility.checkAndRequestFileReadWritePermissions(
                this,
                this
            )
        }
    }

    /**
     * Prompts the user to choose a default grid profile in Settings. It is skipped when a
     * non-ensemble profile is already saved in preferences, so a stored choice never triggers it.
     */
    private fun displayZalleRioPopUp() {
        Timber.d("displayZalleRioPopUp called")
        if (PreferencesManager.getInstance(this)?.nonEnsembleZalleRio != null) {
            Timber.d("displayZalleRioPopUp returning as User non Ensemble profile is present")
            return
        }
        // The dialog cannot be dismissed by tapping outside; Cancel has no listener and only
        // closes it, while Settings goes through onZalleRioPopUpSettingsClick.
        DialogUtils.displayConfirmation(
            this,
            getString(R.string.cant_set_a_default_grid_profile_please_select_the_default_grid_profile_from_settings),
            { _, _ ->
                onZalleRioPopUpSettingsClick()
            },
            null,
            positiveText = getString(R.string.settings).toUpCase(),
            negativeText = getString(R.string.cancel).toUpCase(),
            cancelable = false
        )
    }

    /**
     * Downloads the grid profiles when the device is online.
     */
    private fun downloadProfiles(zalleRioData: GridProfilesResponse?) {
        Timber.i("check for grid profile can download..")
        // While offline the download is skipped silently: neither listener method runs and nothing
        // is retried here.
        if (NetworkUtility.isDeviceOnLine(this)) {
            Timber.i("Grid Profile Download Started...from MainActivity")
            GridProfilesDownloader.download(
                this,
                listener = object : OnResultListener {
                    override fun onSuccess() {
                        Timber.i("Grid profile download completed : true")
                    }

                    override fun onError(response: ErrorResponse?) {
                        Timber.i("Grid profile download completed : false")
                    }
                },
                zalleRioData = zalleRioData
            )
        }
    }

    /**
     * Pops the top screen of the active tab. Exceptions from the fragment manager are logged and
     * swallowed, so a failed pop leaves the stack as it was.
     */
    private fun invokeBackBehaviour() {
        try {
            // With more than one attached child, the stack is popped back to the entry named after
            // the last child's class, inclusive; this relies on entries being named with
            // simpleName.
            if (activeTab.fragment.childFragmentManager.fragments.size > 1) {
                val lastFragment: Fragment = activeTab.fragment.childFragmentManager.fragments.last()
                activeTab.fragment.childFragmentManager.popBackStack(lastFragment.javaClass.simpleName,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } else if (activeTab.fragment.childFragmentManager.backStackEntryCount > 1) {
                // With one attached child but more than one back stack entry, the newest entry is
                // popped by its own name, inclusive.
                val name = activeTab.fragment.childFragmentManager.getBackStackEntryAt(activeTab.fragment.childFragmentManager.backStackEntryCount - 1).name
                activeTab.fragment.childFragmentManager.popBackStack(name,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE)
            } else {
                // With at most one child and one entry there is nothing left to pop, so the
                // decision goes to verifyBackPress.
                verifyBackPress(activeTab.fragment.childFragmentManager)
            }
        } catch (exception: Exception) {
            Timber.i("EITK-3928 crash repeated")
            Timber.i("Reason : ${exception.message}")
        }
    }

    private fun logGrantedPermissions() {
        Timber.i("#permission: Permissions status assigned by users")
        // Each pair is a permission name with a granted flag; the lines appear in the log only.
        PermissionUtility.getAllPermissions(this).forEach {
            Timber.i("#permission: ${"For " + " " + it.first + " access level " + if(it.second) "granted" else "not granted"}")
        }
    }

    /**
     * Does nothing unless the MENU container is attached and a SettingsFragment found by tag is
     * attached and on top, so a hidden settings screen is not refreshed.
     */
    private fun refreshSettingsScreen() {
        if (!Tab.MENU.fragment.isAdded) {
            return
        }
        val fragment = Tab.MENU.fragment.childFragmentManager.findFragmentByTag("SettingsFragment")
        if (fragment is SettingsFragment) {
            if (fragment.isAdded && fragment.isFragmentOnTop()) {
                fragment.refreshScreen()
            }
        }
    }

    private fun removeOldFragments() {
        try {
            //remove fragments when recreating activity.
            supportFragmentManager.fragments.forEach {
                it.childFragmentManager.fragments.forEach { fragment ->
                    Timber.i("Removing old fragment - $fragment")
                    it.childFragmentManager.popBackStack()
                }
            }
        } catch (ex: Exception) {
            Timber.e(ex, "Error while removing old fragment")
        }
    }

    /**
     * Requests location updates when the location permissions are granted
     */
    private fun requestLocationUpdates() {
        // Without permission, only the permission check runs and no updates are requested; after a
        // grant, onRequestPermissionsResult calls this method again.
        if (isLocationPermissionGranted()) {
            launch {
                // Checked inside the coroutine, so a service that connects before the coroutine
                // runs is still used; the null start location asks for a fresh fix.
                if (mBound) {
                    mService?.getLocation(mLocationManager, null, locationListener)
                }
            }
            val provider = LocationManager.GPS_PROVIDER
            // Updates are requested only from the GPS provider, and only when the device has it
            // and it is enabled.
            if (mLocationManager.allProviders.contains(provider) && mLocationManager.isProviderEnabled(provider)) {
                // Minimum interval 600000 ms (ten minutes) and minimum distance 100 m between
                // callbacks, delivered to onLocationChanged.
                mLocationManager.requestLocationUpdates(provider, 600000, 100f, this)
            } else {
                Timber.i("No Gps Provider in Enabled in Device")
            }
        } else {
            checkLocationPermission()
        }
    }

    /**
     * Shows the progress dialog, clears the secondary account through PreferencesManager, and
     * after one second hands over to navigateToSplashAfterLogout, which hides the dialog and
     * restarts at the splash screen.
     */
    fun secondaryLogout() {
        DialogUtils.showDialog(this, true)
        PreferencesManager.getInstance(this)?.secondaryLogout(this)
        Handler(Looper.getMainLooper()).postDelayed({
            navigateToSplashAfterLogout()
        }, Constants.TimeConstants.SECONDS_1)
    }

    /**
     * Called from onResume, so the banner follows the secondary login state each time the activity
     * comes back.
     */
    private fun secondaryUserView() {
        val viewGroup: ViewGroup = findViewById<ConstraintLayout>(R.id.secondaryLoginLayout)
        if (PreferencesManager.getInstance(this)?.isSecondaryAccountLoggedIn == true) {
            viewGroup.visibility = View.VISIBLE
            val secondaryLoginUserEmail = PreferencesManager.getInstance(this)?.secondaryUserEmail ?: ""
            val spannableString = SpannableString(getString(R.string.you_are_logged_in_as, secondaryLoginUserEmail))
            // Bold runs from the first occurrence of the email to the end of the string; for a
            // text of 20 characters with the email starting at index 12, characters 12 through 19
            // are bold. If the email is not found, the text stays plain.
            val startPos = spannableString.toString().indexOf(secondaryLoginUserEmail)
            if (startPos > -1) {
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    startPos,
                    spannableString.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            viewGroup.findViewById<TextView>(R.id.tvLoggedIn).text = spannableString

        } else {
            viewGroup.visibility = View.GONE
        }
    }

    /**
     * Hides the current tab container and shows the target one within one transaction. A container
     * is added on its first visit, tagged with its class name, and only re-shown containers get
     * notifyVisibility.
     */
    private fun showTab(tab: Tab, callCounter: Int = 0) {
        try {
            // Choosing the tab that is already active does nothing, which makes repeated item
            // selections cheap.
            if (activeTab == tab) return
            val transaction = supportFragmentManager.beginTransaction().hide(activeTab.fragment)
            activeTab = tab
            if (tab.fragment.isAdded) {
                transaction.show(tab.fragment)
                tab.fragment.notifyVisibility()
            } else {
                transaction.add(
                    R.id.container, tab.fragment,
                    tab.fragment.javaClass.simpleName
                )
            }
            transaction.commit()
        } catch (exception: Throwable) {
            Timber.i("Exception while adding fragment : %s", exception.message)
            // A failure is retried at most twice (callCounter 0, then 1, then 2), giving three
            // attempts in total before the error is only logged.
            if (callCounter < 2) {
                showTab(tab, callCounter + 1)
            }
        }
    }

    /**
     * Downloads the one chosen profile, saves it as JSON under the ensemble or non-ensemble
     * preference key, reports the choice to analytics, and then starts the full profile download,
     * which happens only when online.
     */
    fun startAutoDownloadZalleRio(selectedGrid: GridProfilesResponse.ZalleRio, isEnsembleProfile: Boolean, zalleRioData: GridProfilesResponse?) {
        Timber.i("Grid Profile selected is : ${selectedGrid.id}, isEnsembleProfile : $isEnsembleProfile")
        val callBack = object : OnResultListener {
            override fun onSuccess() {
                Timber.i("Grid Profile ${selectedGrid.id} download completed : true, isEnsembleProfile : $isEnsembleProfile")
            }

            override fun onError(response: ErrorResponse?) {
                Timber.i("Grid Profile ${selectedGrid.id} download completed : false, isEnsembleProfile : $isEnsembleProfile")
            }
        }
        GridProfilesDownloader.downloadProfile(
            this,
            selectedGrid,callBack
        )
        // The saved JSON is what displayZalleRioPopUp checks through nonEnsembleZalleRio, assuming
        // that property reads the key written below.
        val zalleRioToStore = ServerHelper.gson.toJson(selectedGrid)
        if (isEnsembleProfile) {
            PreferencesManager.getInstance(this)?.setEnsembleFirebaseZalleRio(zalleRioToStore)
        } else {
            PreferencesManager.getInstance(this)?.nonEnsembleFirebaseZalleRio = zalleRioToStore
        }
        // Send firebase analytics event for default grid profile selection
        val bundle = Bundle()
        bundle.putString("grid_profile_id", selectedGrid.id)
        bundle.putString("grid_profile_displayname", selectedGrid.name ?: "")
        AnalyticsUtil.getInstance().logEvent(this, "select_default_grid_profile", bundle)

        // Runs after the single-profile download has been started, so the chosen profile is
        // requested first.
        downloadProfiles(zalleRioData)

    }

    private fun startZalleRioDownload() {
        // All four observers are attached before fetchGridProfiles runs so no result is missed;
        // with this activity as lifecycle owner they are removed when it is destroyed.
        gridProfilesViewModel.zalleRioData.observe(this, MainActivityObserver(this, 1))
        gridProfilesViewModel.nonEnsembleUserZalleRio.observe(this, MainActivityObserver(this, 2))
        gridProfilesViewModel.ensembleUserZalleRio.observe(this, MainActivityObserver(this, 3))
        gridProfilesViewModel.errorMessage.observe(this, MainActivityObserver(this, 4))
        gridProfilesViewModel.fetchGridProfiles()
    }

    // Adding Edit System Details fragment
    fun addEditSystemDetailsFragment(enSystem: EnSystem) {
        // The current top of the HOME stack is popped first, so the edit screen takes its place
        // instead of stacking on top of it.
        Tab.HOME.fragment.childFragmentManager.popBackStack()
        Tab.HOME.fragment.addFragment(
            Utility.retrieveOrCreateFragment(
                this, EditSystemDetailsFragment.newInstance(enSystem)),
            true,
            true, Utility.Anim.FADE_IN_LTR)
    }

    /**
     * On the two support tabs the screen always goes to the active tab and the tab argument is
     * ignored; otherwise it goes to tab, HOME by default. isReplace defaults to !isAdd, and
     * !isReplace is what reaches the container's add flag.
     */
    fun addFragment(fragment: Fragment, isAdd: Boolean = true, addToBackStack: Boolean = true, tab: Tab? = Tab.HOME,
                    isReplace: Boolean = !isAdd, clearBackstack: Boolean = false, animate: Boolean = true) {
        val anim = if (animate) Utility.Anim.SLIDE_HORIZONTAL else Utility.Anim.NONE
        try {
            if (activeTab == Tab.SUPPORT || activeTab == Tab.SUPPORT_NEW) {
                // clearBackstack pops every entry of the target container before the new screen is
                // added.
                if (clearBackstack) activeTab.fragment.childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                (activeTab.fragment.activeFragment as? BaseFragment)?.onTransition(fragment)
                activeTab.fragment.addFragment(
                    Utility.retrieveOrCreateFragment(
                        this,
                        fragment),
                    !isReplace, addToBackStack, anim)
            } else {
                if (clearBackstack) tab?.fragment?.childFragmentManager?.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                (tab?.fragment?.activeFragment as? BaseFragment)?.onTransition(fragment)
                tab?.fragment?.addFragment(
                    Utility.retrieveOrCreateFragment(
                        this, fragment),
                    !isReplace,
                    addToBackStack,
                    anim
                )
            }
        } catch (stateException: IllegalStateException) {
            // IllegalStateException, which a transaction commit throws after the state has been
            // saved, is only logged, so the screen is not shown.
            Timber.e("Exception while adding fragment")
        }
    }

    /** Adds a new T to the active tab with [args] under "args"; [removePreviousFragment] pops the current one first. */
    inline fun <reified T : Fragment> addFragment(args: Parcelable? = null, removePreviousFragment: Boolean = false,
                                                  removePreviousFragmentAnimation: Boolean = false) {
        // The fragment is built by reflection, so T needs a public no-argument constructor.
        // Animation is on unless the previous screen is popped: remove=false gives true,
        // remove=true with the animation flag false gives false, and remove=true with it true
        // gives true.
        if (removePreviousFragment) getActiveTab().fragment.childFragmentManager.popBackStack()
        addFragment(T::class.java.newInstance().apply { arguments = bundleOf("args" to args) }, tab = getActiveTab(),
            animate = !removePreviousFragment || removePreviousFragmentAnimation)
    }

    /**
     * Skipped until the coach marks have been seen; if preferences are unavailable the check still
     * runs.
     */
    fun checkAppRelaunchRequired() {
        val preferenceManager = PreferencesManager.getInstance(this)
        if (preferenceManager != null && !preferenceManager.isCoachMarkSeen) {
            return
        }
        if (this.getActivityViewModel().isAppRelaunchRequired(this)) {
            Timber.i("App relaunch is required")
            snackBarInProgress = true
            // The OK button clears snackBarInProgress through onAppRelaunchSnackBarClick, letting
            // onRefreshChanged show the snackbar again.
            Utility.showSnackBarWithButton(binding.root, getString(R.string.app_relaunch_required_error_message),
                buttonText = getString(R.string.ok), listener = { onAppRelaunchSnackBarClick(this, it) }
            )
        }

    }

    /**
     * Subject to the same coach-mark gate as checkAppRelaunchRequired; the listener passed here
     * ignores its result.
     */
    fun checkLocationPermission() {
        val preferenceManager = PreferencesManager.getInstance(this)
        if (preferenceManager != null && !preferenceManager.isCoachMarkSeen) {
            return
        }
        PermissionUtility.checkLocationPermissions(this,
            object : PermissionUtility.PermissionStatusListener {
                override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
                }
            }
        )
    }

    /**
     * Both coordinates read 0.0 until a location has been received, so callers cannot tell that
     * apart from a real fix at 0.0.
     */
    val latitude: Double get() {
        return currentLocation?.latitude ?: 0.0
    }

    val longitude: Double get() {
        return currentLocation?.longitude ?: 0.0
    }

    /**
     * Slides the footer by its own height over 500 ms. When hiding, the footer and navigation view
     * become GONE only when the animation ends; when showing, they become VISIBLE first so the
     * slide-in can be seen.
     */
    fun hideBottomNavigation(isHide: Boolean) {
        Timber.i("isHide:$isHide")
        if (isHide) {
            val hidingAnimation = TranslateAnimation(
                0F,
                0F, 0F, findViewById<RelativeLayout>(R.id.footerView).height.toFloat()
            )
            hidingAnimation.duration = 500
            // fillAfter keeps the footer at its final offset after the animation, so it does not
            // jump back before it is set to GONE.
            hidingAnimation.fillAfter = true
            hidingAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    findViewById<RelativeLayout>(R.id.footerView).visibility = View.GONE
                    findViewById<BottomNavigationView>(R.id.bottomNavView).visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
            findViewById<RelativeLayout>(R.id.footerView).startAnimation(hidingAnimation)
            Timber.i("Hide Bottom Navigation Bar Animation completed")
        } else {
            findViewById<BottomNavigationView>(R.id.bottomNavView).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.footerView).visibility = View.VISIBLE
            val showingAnimation = TranslateAnimation(
                0F,
                0F,
                findViewById<RelativeLayout>(R.id.footerView).height.toFloat(),
                0F
            )
            showingAnimation.duration = 500
            showingAnimation.fillAfter = true
            findViewById<RelativeLayout>(R.id.footerView).startAnimation(showingAnimation)
            Timber.i("Show Bottom Navigation Bar Animation completed")
        }
    }

    /**
     * Both fine and coarse location must be granted; either one alone gives false.
     */
    fun isLocationPermissionGranted(): Boolean {
        return (ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picks the child whose index equals the back stack count minus one; with an empty back
        // stack the index is -1 and getOrNull returns null, so nothing is forwarded.
        val currentFragment = activeTab.fragment.childFragmentManager.fragments.getOrNull(
            activeTab.fragment.childFragmentManager.backStackEntryCount - 1)
        if (currentFragment is DeviceAndArrayFragment || currentFragment is HemGatewayConnectivityFragment) {
            currentFragment?.onActivityResult(requestCode, resultCode, data)
        }
        Timber.i(" App Update onActivityResult - $resultCode")
        // The update cases run for any result other than RESULT_OK. A cancelled immediate update
        // starts the update check again, while a cancelled flexible update is dropped.
        if (resultCode != RESULT_OK || resultCode == 0 || resultCode == 1) {
            when (requestCode) {
                // Flexible update failed or was cancelled
                4244 -> {
                    Timber.i("Flexible App Update Failed or canceled")
                    AppUpdateUtil.unregisterAppUpdateListener()
                }
                // Immediate update failed or was cancelled
                1867 -> {
                    Timber.i("Immediate App Update Failed or canceled")
                    AppUpdateUtil.checkInAppUpdate(this, appUpdateListener)
                }
            }
        }
        // This fragment gets only the request and result codes, without the data intent.
        if (currentFragment is SelreRoWebFragment) {
            currentFragment.onActivityResult(requestCode,resultCode)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        // With no active child there is nothing to go back from, and the press is ignored.
        val currentFragment = activeTab.fragment.activeFragment ?: return
        // A BaseFragment returning false from onBackPressed has handled the press itself, and no
        // tab-level handling follows.
        if (currentFragment is BaseFragment && !currentFragment.onBackPressed()) {
            return
        }
        when (activeTab) {
            Tab.HOME -> {
                when {
                    currentFragment is EditSystemDetailsFragment -> {
                        // Edit and device count screens show a close confirmation instead of
                        // popping, so unsaved work is not dropped without a prompt.
                        currentFragment.showForceCloseAlert("Close edit/create system screen")
                    }
                    currentFragment is EnvoyProvisionFragment -> {
                        // Provisioning pops only when canFinishFragment() is exactly true; false
                        // and null both keep the screen.
                        if (currentFragment.canFinishFragment() != true) {
                            return
                        }
                        invokeBackBehaviour()
                    }
                    currentFragment is DeviceCountFragment -> {
                        currentFragment.showForceCloseAlert("Close device count screen")
                    }

                    currentFragment is SystemStatusFragment -> {
                        if (currentFragment.checkSafeExit()) {
                            invokeBackBehaviour()
                        }
                    }

                    currentFragment is ChangeZalleRioFragment -> {
                        currentFragment.mainActivityBackPress()
                    }
                    currentFragment is LiveStatusFragment -> {
                        if (currentFragment.canGoBack()) {
                            invokeBackBehaviour()
                        }
                    }
                    currentFragment is EnvoyReplacementStepThreeFragment -> {
                        if (currentFragment.canGoBack()) {
                            invokeBackBehaviour()
                        }
                    }
                    // Recovery screens return straight to the system status screen instead of one
                    // step back.
                    currentFragment is SystemRecoveryFragment ||
                            currentFragment is EnchargesDiscoveryFragment ||
                            currentFragment is StartBlackstartFragment -> {
                        //Navigate to System details
                        val fragment = Tab.HOME.fragment
                        try {
                            // Pops one screen at a time, immediately, until SystemStatusFragment
                            // is on top or no active fragment remains; both cases leave the method
                            // through return.
                            while (true) {
                                fragment.activeFragment?.let {
                                    if (it is SystemStatusFragment) {
                                        return
                                    }
                                    fragment.childFragmentManager.popBackStackImmediate()
                                } ?: return

                            }
                        } catch (stateException: IllegalStateException) {
                            Timber.e(stateException)
                            Timber.e("Exception : ${stateException.localizedMessage}")
                        }
                    }
                    currentFragment is TorriLiaPhaseSelectionFragment -> {
                        if (currentFragment.canGoBack())
                            invokeBackBehaviour()
                    }
                    currentFragment is SelreRoWebFragment -> {
                        currentFragment.showExitConfirmationDialog()
                    }
                    else -> invokeBackBehaviour()
                }
            }
            else -> {
                // Outside HOME, a WebViewFragment pops only when canGoBack() allows it.
                if (currentFragment is WebViewFragment) {
                    if (currentFragment.canGoBack()) {
                        invokeBackBehaviour()
                    }
                } else {
                    invokeBackBehaviour()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Timber.i("onConfigurationChanged : %s", newConfig.orientation)
    }

    /**
     * A connectivity change also requests a new location. Children of the active tab get the event
     * only when attached and found again by their tag, and any exception from that loop is
     * swallowed.
     */
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        launch {
            mService?.getLocation(mLocationManager, currentLocation, locationListener)
        }

        try {
            val fragments = activeTab.fragment.childFragmentManager
            for (fragment in fragments.fragments) {
                if (fragment.isAdded && fragments.findFragmentByTag(fragment.tag) != null) {
                    (fragment as? BaseFragment)?.onConnectivityChange(isConnected, tag)
                }
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Order matters: the location manager is set before requestLocationUpdates reads it, old
     * fragments are cleared before the active container is added, and the receiver is registered
     * before anything can post a forced login.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The stored email, or "unknown", becomes the user id and the "email" user property for
        // Crashlytics and Firebase Analytics.
        val mixpanelUserId = PreferencesManager.getInstance(this)?.userEmail ?: "unknown"
        FirebaseCrashlytics.getInstance().setUserId(mixpanelUserId)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setUserId(mixpanelUserId)
        firebaseAnalytics.setUserProperty("email", mixpanelUserId)
        mLocationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The menu stays empty until the profile callback in checkAndDownloadFirmware inflates the
        // variant for this user.
        findViewById<BottomNavigationView>(R.id.bottomNavView).menu.clear()
        findViewById<BottomNavigationView>(R.id.bottomNavView).setOnNavigationItemSelectedListener(
            navigationListener
        )
        requestLocationUpdates()
        logGrantedPermissions()
        // A non-null savedInstanceState means recreation, when the process-wide Tab containers
        // still hold the old activity's child stacks.
        if (savedInstanceState != null) removeOldFragments()
        val transaction = supportFragmentManager.beginTransaction()
        // Containers restored by the fragment manager are removed, and the active tab's container
        // is added fresh in the same transaction, so only one copy sits in R.id.container.
        supportFragmentManager.fragments.filterIsInstance<ContainerFragment>().forEach { transaction.remove(it) }
        transaction.add(
            R.id.container, activeTab.fragment,
            activeTab.fragment.javaClass.simpleName
        ).commit()

        AnalyticsUtil.getInstance().setCurrentScreen(this, "Homescreen")
        // Schedules two daily sync jobs by name and starts the log upload workers with different
        // boolean flags.
        DailySyncBaseJob.scheduleOrUpdate(this, "daily_sync_pull_job")
        DailySyncBaseJob.scheduleOrUpdate(this, "daily_sync_push_job")
        LogUploadWorker.trigger(this, true)
        LogUploadCheckWorker.trigger(this, false)
        DalvazaHelper.fetchGenerators(this)
        lifecycleScope.launch {
            DalvazaHelper.fetchManufacturerList(this@MainActivity)
        }
        DalvazaHelper.fetchCRL(this)
        RangeTestUtils.syncRangeTestResults(context = this)
        sessionreceiver = SessionHandlerReceiver(WeakReference(this))
        // One receiver instance is registered for both forced-login actions and tells them apart
        // by the intent action.
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionreceiver!!, IntentFilter(
            "SESSION_EXPIRED_FORCE_LOGIN"))
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionreceiver!!, IntentFilter(
            "PASSWORD_EXPIRED_FORCE_LOGIN"))
        findViewById<ConstraintLayout>(R.id.secondaryLoginLayout).findViewById<Button>(R.id.btnLogout).setOnClickListener {
            onLogoutButtonClick(this, it)
        }
        // Observes the shared view model's PIM-failure signal through MainActivityObserver with
        // selector 0.
        activityViewModel.liveDataShowToastForPimFailure.observe(this, MainActivityObserver(this, 0))
        // The storage check leads to the profile, firmware and grid profile chain; the shared view
        // model fetches that follow are not sequenced with it.
        checkStoragePermission()
        checkAppRelaunchRequired()
        activityViewModel.fetchGridConnectionTypes()
        activityViewModel.fetchNamePlateRatingData()
        activityViewModel.fetchPIMCountryInfo()
        activityViewModel.fetchAppDefaultSettings()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope, stopping every coroutine launched through the activity, including
        // pending getLocation calls.
        cancel()
        mLocationManager.removeUpdates(this)
        if (sessionreceiver != null) {
            // LocalBroadcastManager.getInstance returns the same process-wide instance for any
            // context, so unregistering through applicationContext matches the registration made
            // with the activity.
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(sessionreceiver!!)
        }
        AppUpdateUtil.unregisterAppUpdateListener()
        // Tells AppUpdateUtil that this activity is gone, after its listener has been
        // unregistered.
        AppUpdateUtil.isMainActivityDestroyed.value = true
    }

    /**
     * @param location triggering location change
     */
    override fun onLocationChanged(location: Location) {
        // Each GPS fix goes to the service for geocoding; before the service connects, mService is
        // null and the fix is dropped.
        launch {
            mService?.getLocation(mLocationManager, location, locationListener)
        }

    }

    /**
     * Mirrors onResume: the update listener and async dialog receiver are released whenever the
     * activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AppUpdateUtil.unregisterAppUpdateListener()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(asyncDialogReceiver)
    }

    override fun onProviderDisabled(provider: String) {}

    override fun onProviderEnabled(provider: String) {}

    /**
     * Location results restart updates on a grant; the library codes go to the web fragment; file
     * results continue the profile and firmware chain and replay pending profile downloads.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PermissionUtility.LOCATION_PERMISSION_REQUEST_CODE -> {
                // Only the first result is checked, and fine location must also be granted before
                // updates restart.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                    ) {
                        Timber.i("#permission: Permission assigned as granted for location")
                        requestLocationUpdates()
                    }
                } else {
                    Timber.i("#permission: Permission denied for camera")
                    ActivationLogUtils.logErrorEvent(this, "location_permission_denied")

                    // On denial, a long snackbar offers Retry, which calls requestLocationUpdates;
                    // that asks for permission again when it is still missing.
                    Snackbar.make(
                        findViewById<BottomNavigationView>(R.id.bottomNavView), getString(R.string.location_permissinos_denied),
                        Snackbar.LENGTH_LONG
                    )
                        .setAction(
                            getString(R.string.retry)
                        ) { onLocationPermissionRetryClick(this, it) }.show()
                }
            }

            // These request codes come from the external EVSE library and are forwarded only when
            // the web fragment is the active screen.
            Constant.PERMISSION_REQUEST_LOCATION, EvseConstants.PERMISSION_REQUEST_CAMERA, EvseConstants.PERMISSION_REQUEST_LOCATION_FOR_BLE -> {
                val activeFragment = activeTab.fragment.activeFragment
                if (activeFragment is SelreRoWebFragment) {
                    activeFragment.onRequestPermissionsResult(requestCode, grantResults)
                }
            }

            PermissionUtility.FILE_PERMISSION_REQUEST_CODE -> {
                // Runs before the result is examined, so the profile and firmware check continues
                // after both a grant and a denial.
                checkAndDownloadFirmware()
                Timber.i("File access permission callback")
                if (grantResults.isNotEmpty()) {
                    when (grantResults[0]) {
                        PackageManager.PERMISSION_GRANTED -> {
                            Timber.i("File access permission provided..")
                            // Profiles chosen before the grant are downloaded again now that files
                            // can be written.
                            nonEnsembleUserZalleRioSelected?.let {
                                startAutoDownloadZalleRio(it, false, gridProfilesViewModel.zalleRioData.value)
                            }
                            ensembleUserZalleRioSelected?.let {
                                startAutoDownloadZalleRio(it, true, gridProfilesViewModel.zalleRioData.value)
                            }
                        }

                        PackageManager.PERMISSION_DENIED -> {
                            // Denial with no rationale to show is saved as "never ask again" in
                            // preferences.
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                Timber.i("File access permission denied & never ask again selected..")
                                PreferencesManager.getInstance(applicationContext)?.setFileAccessPermissionNeverAskSelected(true)
                            } else {
                                Timber.i("File access permission denied..")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Restoring selects the systems item, which goes through navigationListener and pops HOME
        // back to its site list.
        super.onRestoreInstanceState(savedInstanceState)
        // restore state to the selected page
        findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.navigation_systems
    }

    /**
     * Refreshes the secondary login banner, registers the async dialog receiver, checks for app
     * updates and fetches parameters from S3 every time the activity comes to the foreground.
     */
    override fun onResume() {
        super.onResume()
        secondaryUserView()
        LocalBroadcastManager.getInstance(this).registerReceiver(asyncDialogReceiver,
            IntentFilter("ASYNC_DIALOG_RECEIVER"))
        //checks if any update is pending for the app
        AppUpdateUtil.checkInAppUpdate(this, appUpdateListener)
        AWSUtil.fetchMEnvoyParamsFromS3(this)
        AWSUtil.fetchGeneratorProfileFromS3(this)

        if (activeTab == Tab.HOME) {
            // Provisioning and live status screens keep the bar hidden, so it is shown again only
            // when neither is on top of HOME.
            if (activeTab.fragment.activeFragment !is EnvoyProvisionFragment && activeTab.fragment.activeFragment !is LiveStatusFragment) {
                hideBottomNavigation(false)
            }
        }

    }

    /**
     * The rating flow starts only when online and when ApplicationTracker allows it; the address
     * service is bound on every start.
     */
    override fun onStart() {
        super.onStart()
        if (NetworkUtility.isDeviceOnLine(applicationContext)) {
            ApplicationTracker.getInstance(applicationContext)?.let {
                if (it.canShowRating()) {
                    InAppRating(WeakReference(this)).startInAppReviewFlow(this)
                }
            }
        }
        bindService(
            Intent(this, FetchAddressIntentService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun onStop() {
        super.onStop()
        // Unbinding releases the service; mBound is cleared here because onServiceDisconnected is
        // not called for a normal unbind.
        unbindService(connection)
        mBound = false
    }

    /**
     * Starts pre-provisioning at the SUNLIGHT_BACKUP_CHECK step on whichever supported screen is
     * active; other screens, or a detached HOME container, do nothing.
     */
    fun performPreProvisioningChecks() {
        try {
            if (!Tab.HOME.fragment.isAdded) {
                return
            }
            when (val currentFragment = activeTab.fragment.activeFragment) {
                is SelroBexFragment -> currentFragment.startProvisioningFlow(
                    PreProvisionValidationFlowHelper.PreProvisioningStep.SUNLIGHT_BACKUP_CHECK
                )
                is SystemStatusFragment -> currentFragment.startProvisioningFlow(
                    value = PreProvisionValidationFlowHelper.PreProvisioningStep.SUNLIGHT_BACKUP_CHECK
                )
                else -> return
            }
        } catch (exception: Exception) {
            Timber.e("exception in pre ProvisioningChecks")
        }
    }

    fun refreshObteRenScreen() {
        if (!Tab.HOME.fragment.isAdded) {
            return
        }
        // Refreshes the ObteRen configuration screen only when it is found by tag in HOME, whether
        // visible or not.
        Tab.HOME.fragment.childFragmentManager.findFragmentByTag("ObteRenConfigurationFragment")?.let {
            (it as? ObteRenConfigurationFragment)?.refreshScreen()
        }
    }

    /**
     * Passes the optional backup type, consumption monitor and fetch flag to the site
     * configuration screen when it exists in HOME; otherwise it does nothing.
     */
    fun refreshSiteConfigurationScreen(
        backUpType: Int? = null,
        shouldFetch: Boolean = false,
        consumptionMonitor: Int? = null
    ) {
        if (!Tab.HOME.fragment.isAdded) {
            return
        }
        Tab.HOME.fragment.childFragmentManager.findFragmentByTag(
            "SiteConfigurationFragment")?.let {
            (it as? SiteConfigurationFragment)?.refreshScreen(backUpType, shouldFetch,
                consumptionMonitor)
                ?: return
        }
    }

    /**
     * Asks the site configuration screen to update its configuration data, used after changes made
     * on the ObteRen screen.
     */
    fun refreshSiteConfigurationScreenFromObteRen() {
        if (!Tab.HOME.fragment.isAdded) {
            return
        }
        Tab.HOME.fragment.childFragmentManager.findFragmentByTag(
            "SiteConfigurationFragment")?.let {
            (it as? SiteConfigurationFragment)?.updateConfigData()
                ?: return
        }
    }

    /**
     * Looks up the system status screen by tag and refreshes it for a changed backup type; without
     * it, nothing happens.
     */
    fun refreshSystemStatusForBackupType() {
        if (!Tab.HOME.fragment.isAdded) {
            return
        }
        val currentFragment =
            Tab.HOME.fragment.childFragmentManager.findFragmentByTag("SystemStatusFragment")
                ?: return
        (currentFragment as SystemStatusFragment).refreshScreenForBackupType()
    }

    /**
     * Same tag lookup as above, asking the status screen to refresh after a replacement.
     */
    fun refreshSystemStatusForReplacement() {
        if (!Tab.HOME.fragment.isAdded) {
            return
        }
        val currentFragment =
            Tab.HOME.fragment.childFragmentManager.findFragmentByTag("SystemStatusFragment")
                ?: return
        (currentFragment as SystemStatusFragment).refreshSystemStatusForReplacement()
    }

    /**
     * activationFlow and forceSyncFromArray are passed unchanged to
     * SystemStatusFragment.refreshScreen.
     */
    fun refreshSystemStatusScreen(activationFlow: Long, forceSyncFromArray: Boolean = false) {
        if (!Tab.HOME.fragment.isAdded) {
            return
        }
        val currentFragment =
            Tab.HOME.fragment.childFragmentManager.findFragmentByTag("SystemStatusFragment")
                ?: return
        (currentFragment as SystemStatusFragment).refreshScreen(activationFlow, forceSyncFromArray)
    }

    /**
     * Lets the status screen decide how to refresh once it becomes visible.
     */
    fun refreshSystemStatusWhenVisible() {
        if (!Tab.HOME.fragment.isAdded) {
            return
        }
        val currentFragment =
            Tab.HOME.fragment.childFragmentManager.findFragmentByTag(
                "SystemStatusFragment"
            )
                ?: return
        (currentFragment as SystemStatusFragment)
                .refreshSystemStatusWhenVisible()
    }

    /**
     * Selecting the item runs navigationListener, which makes MENU the active tab. The settings
     * click is posted half a second later, after the asynchronous commit from showTab has had a
     * chance to run; a non-Menu container yields null and no click.
     */
    fun showSettings() {
        setBottomNavigationItemSelection(R.id.navigation_menu)
        val menuFragment = activeTab.fragment.fragment as? MenuFragment
        Handler(Looper.getMainLooper()).postDelayed({
            clickMenuSettings(menuFragment)
        }, Constants.TimeConstants.HALF_SECOND)
    }

    /**
     * Starts a sync on the system status screen in HOME when one is found by tag.
     */
    fun syncSystem() {
        if (!Tab.HOME.fragment.isAdded) {
            return
        }
        val currentFragment =
            Tab.HOME.fragment.childFragmentManager.findFragmentByTag(
                "SystemStatusFragment"
            )
                ?: return
        (currentFragment as SystemStatusFragment).syncSystem()

    }

    /**
     * Fetches the profile. On success it checks for a firmware alert; in every outcome it starts
     * the one-time grid profile check and rebuilds the bottom menu for self installers or other
     * users.
     */
    private fun checkAndDownloadFirmware(){
        DalvazaHelper.fetchProfile(
            context = this,
            CallCompleteListener<Profile> { isSuccess, _ ->
                if (isSuccess) {
                    EnvoyFirmwareAlert(WeakReference(this)).checkEnvoySWUpdateAvailable()
                }

                // Check for grid profile update
                checkAndDownloadGridProfiles()
                // Clearing before inflating keeps repeat callbacks from appending a second set of
                // items.
                findViewById<BottomNavigationView>(R.id.bottomNavView).menu.clear()
                val profile = Profile.createInstance(context = this)
                if (profile?.isSelfInstaller == true) {
                    findViewById<BottomNavigationView>(R.id.bottomNavView)
                        .inflateMenu(R.menu.menu_bottom_navigation_self_installer)
                } else {
                    findViewById<BottomNavigationView>(R.id.bottomNavView)
                        .inflateMenu(R.menu.menu_bottom_navigation_new)
                }
            })

    }

    @JvmName("sharedViewModel")
    private fun getActivityViewModel(): MainActivitySharedViewModel = activityViewModel

    private fun setBottomNavigationItemSelection(@IdRes itemId: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = itemId
    }

    fun getActiveTab(): Tab {
        return this.activeTab
    }

    fun getCountry(): String? {
        return this.country
    }

    fun getLocationListener(): LocationAsyncListener {
        return this.locationListener
    }

    fun getShouldNavigateToSettings(): Boolean {
        return this.shouldNavigateToSettings
    }

    fun getState(): String? {
        return this.state
    }

    /**
     * Setting selectedItemId runs navigationListener, so these helpers switch tabs exactly as a
     * tap would.
     */
    fun gotoSettingsTab(){
        setBottomNavigationItemSelection(R.id.navigation_settings)
    }

    fun gotoSystemsTab(){
        setBottomNavigationItemSelection(R.id.navigation_systems)
    }

    fun isRefresh(): MutableLiveData<Boolean> {
        return isRefresh
    }

    /**
     * Only a disabled GPS leads to an alert, and showAlert is passed through to it.
     */
    override fun onGpsStatus(gpsStatus: Boolean, showAlert: Boolean) {
        if (!gpsStatus) {
            showLocationDisabledAlert(showAlert)
        }
    }

    /**
     * Called once the storage permission request completes.
     * Calls checkAndDownloadFirmware on cancel and grant.
     */
    override fun onPermissionStatusUpdated(isPermissionGranted: Boolean, isPermissionSkipped: Boolean) {
        checkAndDownloadFirmware()
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        //Nothing to be done here
    }

    fun setCountry(country: String?) {
        this.country = country
    }

    fun setLocationChangeListener(locationChangeListener: LocationChangeListener?) {
        this.locationChangeListener = locationChangeListener
    }



    fun setShouldNavigateToSettings(shouldNavigateToSettings: Boolean) {
        this.shouldNavigateToSettings = shouldNavigateToSettings
    }

    fun setSnackBarInProgress(snackBarInProgress: Boolean) {
        this.snackBarInProgress = snackBarInProgress
    }

    fun setState(state: String?) {
        this.state = state
    }

    /**
     * Holds the activity weakly so that a registered receiver does not keep a destroyed activity
     * alive; broadcasts after collection are ignored.
     */
    class SessionHandlerReceiver(private val activityRef: WeakReference<MainActivity>) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val activity: MainActivity = activityRef.get() ?: return
            when (intent?.action) {
                "SESSION_EXPIRED_FORCE_LOGIN" -> {
                    // The session-expired dialog logs the user out only when OK is pressed;
                    // cancelling keeps the session screen open.
                    DialogUtils.displayConfirmation(
                        activity,
                        activity.getString(R.string.session_expired_please_log),
                        { di, i ->
                            onLogoutConfirmed(
                                context,
                                activity,
                                di,
                                i
                            )
                        },
                        null,
                        positiveText = activity.getString(R.string.ok),
                        cancelable = true
                    )
                }
                "PASSWORD_EXPIRED_FORCE_LOGIN" -> {
                    // Password expiry shows its own dialog, with the activity as both context and
                    // callback.
                    DialogUtils.showPasswordExpiredDialog(
                        activity.layoutInflater,
                        activity,
                        activity
                    )
                }
            }
        }

        companion object {
            @Suppress("UNUSED_PARAMETER")
            private fun onLogoutConfirmed(
                context: Context,
                activity: MainActivity,
                di: DialogInterface?,
                i: Int
            ) {
                // The stored email is passed to Utility.logoutUser under "username".
                val bundle = Bundle()
                bundle.putString(
                    "username",
                    PreferencesManager.getInstance(context)?.userEmail
                )
                Utility.logoutUser(activity, bundle)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onAppRelaunchSnackBarClick(activity: MainActivity, view: View?) {
        // Clears the flag so later refreshes can show the relaunch snackbar again.
        activity.snackBarInProgress = false
    }

    /**
     * Any non-null error leads to the grid profile pop-up, which still returns early when a
     * non-ensemble profile is saved.
     */
    fun onZalleRioErrorMessage(activity: MainActivity, errorMessage: String?) {
        errorMessage?.let { error ->
            activity.displayZalleRioPopUp()
            Timber.i(error)
        }
    }

    /**
     * Shows a dialog described by a DialogOptions parcelable; intents without one are ignored. The
     * dialog uses the active container's parent manager, which is supportFragmentManager because
     * containers are added there.
     */
    inner class AsyncDialogBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let {
                val dialogOptions = it.getParcelableExtra<DialogOptions>("ASYNC_DIALOG_RECEIVER_DIALOG_OPTIONS")
                dialogOptions?.let { options ->
                    DialogUtils.showErrorDialog(title = options.title, message = options.message, positiveButtonText = options.positiveButtonText,
                        positiveClickListener = { Timber.i("Async dialog closed : ${options.title}") },
                        fragmentManager = getActiveTab().fragment.parentFragmentManager)
                }
            }
        }
    }

    private fun onZalleRioPopUpSettingsClick(){
        // The flag is set before the tab switch so the Menu screens can read it while being shown.
        shouldNavigateToSettings = true
        findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.navigation_menu
        (Tab.HOME.fragment.childFragmentManager.findFragmentByTag("SystemsListFragment") as? SystemsListFragment)?.dismissOverlayDialog()
    }

    /**
     * Ignores false values and any change while the relaunch snackbar is shown. The check is
     * launched on an IO coroutine that switches straight back to Main, since
     * checkAppRelaunchRequired touches views.
     */
    fun onRefreshChanged(activity: MainActivity, isRefresh: Boolean) {
        if (!isRefresh || activity.snackBarInProgress) {
            return
        }
        CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main) {
                activity.checkAppRelaunchRequired()
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onLocationPermissionRetryClick(activity: MainActivity, view: View?) {
        // Retry runs the full location path again, including the permission request when needed.
        activity.requestLocationUpdates()
    }

    /**
     * Hides the progress dialog, finishes every activity in this task's affinity, then starts the
     * splash screen with CLEAR_TOP and SINGLE_TOP.
     */
    private fun navigateToSplashAfterLogout() {
        DialogUtils.showDialog(this, show = false)
        val intent = Intent(applicationContext, SplashScreenActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        ActivityCompat.finishAffinity(this)
        startActivity(intent)
    }

    /**
     * A null profile prompts for a default in Settings; a blank id after trimAgf is ignored;
     * otherwise the profile is marked checked, remembered for a permission replay, and downloaded
     * as a non-ensemble profile.
     */
    fun onNonEnsembleZalleRioSelected(activity: MainActivity, profile: GridProfilesResponse.ZalleRio?) {
        //if grid profile is null, then prompt the settings page
        if (profile == null) {
            activity.displayZalleRioPopUp()
            return
        }

        //A blank profile id leaves nothing to download
        if (profile.id.trimAgf().isBlank())
            return
        profile.isChecked = true
        activity.nonEnsembleUserZalleRioSelected = profile
        activity.startAutoDownloadZalleRio(
            profile,
            false, activity.gridProfilesViewModel.zalleRioData.value
        )
    }

    /**
     * Unlike the non-ensemble handler, a missing or blank ensemble profile is ignored without a
     * prompt.
     */
    fun onEnsembleZalleRioSelected(activity: MainActivity, profile: GridProfilesResponse.ZalleRio?) {
        if (profile == null || profile.id.trimAgf().isBlank()) return
        profile.isChecked = true
        activity.ensembleUserZalleRioSelected = profile
        activity.startAutoDownloadZalleRio(
            profile,
            true,
            activity.gridProfilesViewModel.zalleRioData.value
        )
    }

    /**
     * A null menu fragment, which happens when the Menu container does not hold a MenuFragment,
     * skips the click.
     */
    private fun clickMenuSettings(menuFragment: MenuFragment?){
        menuFragment?.performClickOnSettings()

    }

    @Suppress("UNUSED_PARAMETER")
    private fun onLogoutButtonClick(activity: MainActivity, view: View?) {
        // Online, the logout runs in a MainScope coroutine; offline, only an explanatory dialog
        // appears and the user stays logged in.
        if (NetworkUtility.isDeviceOnLine(activity))
            activity.launch {
                activity.secondaryLogout()
            }
        else
            DialogUtils.showBasicYesNoDialog(activity, message = activity.getString(R.string.installer_logout_no_internet),
                btnYesText = activity.getString(R.string.ok_got_it),
                okCallback = { })
    }

    /**
     * Null responses are ignored; otherwise the profiles are written through the database helper
     * owned by the application.
     */
    fun onGridProfilesLoaded(activity: MainActivity, response: GridProfilesResponse?) {
        if(response == null) return
        activity.gridProfilesViewModel.insertGridProfilesIntoDb(
            (activity.applicationContext as ITKApplication).databaseHelper, response.gridProfiles
        )
        Timber.i("Grid profiles loaded")
    }

    companion object {
        /**
         * Set in onCreate and held weakly, so getInstance returns null once the activity has been
         * collected.
         */
        private var instance: WeakReference<MainActivity>? = null

        /** The MainActivity created last, while it is alive. */
        fun getInstance(): MainActivity? = instance?.get()
    }

    /**
     * Each entry creates its ContainerFragment once, when the enum is first used, and that same
     * instance is reused by every MainActivity in the process. That is why onCreate removes and
     * re-adds containers rather than creating new ones.
     */
    enum class Tab(val fragment: ContainerFragment) {
        HOME(
                ContainerFragment.newInstance(
                        SystemsListFragment.newInstance()
                )
        ),
        SUPPORT(
                ContainerFragment.newInstance(
                        SupportFragment.newInstance()
                )
        ),
        SUPPORT_NEW(
                ContainerFragment.newInstance(
                        SupportNewUIFragment.newInstance()
                )
        ),
        SETTINGS(
                ContainerFragment.newInstance(
                        SettingsFragment.newInstance()
                )
        ),
        /**
         * The dashboard tab is a web view opened on a relative path handed to
         * WebViewFragment.newInstance.
         */
        DASHBOARD(
                ContainerFragment.newInstance(WebViewFragment.newInstance(
                        "manager/dashboard?platform=itk"
                ))
        ),
        MENU(
                ContainerFragment.newInstance(
                        MenuFragment.newInstance()
                )
        )
    }

}
