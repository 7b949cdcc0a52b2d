/*
 * Shows the installer's list of sites, with a map view as an alternative, a search mode, a stage
 * filter, notice banners, a first-run coach mark and per-site sync. A view model supplies pages of
 * systems through LiveData. Observers registered in onViewCreated pass each update to companion
 * helpers, which fill the adapter, plot pins and switch the loading and empty-state views. Text
 * typed in search mode is debounced through a Handler that calls this fragment's run. Tabs, the
 * filter sheet, the city picker and connectivity changes each call getSystems with the current
 * search text and the selected stage string. The map view's lifecycle is forwarded from the
 * fragment's own callbacks, and onResume also starts a background firmware check when the fragment
 * is on top.
 */
package com.dalvaza.installer.view.sitelisting

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.RectF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.daimajia.swipe.SwipeLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.FragmentSystemsListBinding
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareManager
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.FilterData
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.data.NoticeInfo
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.DalvazaHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.synchronization.ITKSyncPush
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DialogUtils
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.analytics.GoogleAnalyticsLogger
import com.dalvaza.installer.utils.service.AbGatingManager
import com.dalvaza.installer.utils.system.SystemUtils
import com.dalvaza.installer.utils.toUpCase
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.base.NetworkCallbackState
import com.dalvaza.installer.view.coachmark.HelpDialogFragment
import com.dalvaza.installer.view.custom.AssignEnvoyToEnchargeDialog
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.custom.MarkerInformationDialog
import com.dalvaza.installer.view.custom.PaginatedRecyclerView
import com.dalvaza.installer.view.home.ITKSharedEvents
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.home.MainActivitySharedViewModel
import com.dalvaza.installer.view.menu.WebViewFragment
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.coroutines.suspendCoroutine

/**
 * The fragment is its own pagination listener, map-ready and marker-click callback, filter-sheet
 * receiver, marker-dialog sync listener and debounced search task, so each of those callbacks
 * lands in the methods below.
 */
class SystemsListFragment : BaseFragment(),
    PaginatedRecyclerView.OnLoadBottomListener,
    OnMapReadyCallback, LocationChangeListener, GoogleMap.OnMarkerClickListener,
    BottomOptionsSheet.BottomOptionsSelected<FilterData>,
    Runnable,
    MarkerInformationDialog.SyncClickListener {

    /**
     * Assigned in onViewCreated after the list and map are set up but before any observer,
     * listener or network check that uses it; onDestroy checks isInitialized before clearing its
     * cache.
     */
    private lateinit var viewModel: SystemsListViewModel
    internal lateinit var binding: FragmentSystemsListBinding
    private var googleMap: GoogleMap? = null
    /**
     * Taken when the fragment object is constructed, so the first-load time logged in
     * systemListLoaded covers everything from construction to the first list result.
     */
    private val startTime = System.currentTimeMillis()
    /**
     * Created on the main looper in onViewCreated; before that, the debounce calls in the text
     * watcher do nothing because of the null-checked calls.
     */
    private var deBouncer: Handler? = null

    /**
     * Set once the first list result has arrived, so the load-time analytics event is logged only
     * once per fragment instance.
     */
    private var isScreenLoadedFirstTime = false

    private var helpDialogFragment: HelpDialogFragment? = null
    /**
     * The filter item shown as chosen in the bottom sheet; onCreate derives it from the stored
     * stage string and onBottomOptionsSelected replaces it.
     */
    private var selectedFilter: FilterData = FilterData("All")
    /**
     * Comma-separated stages passed to every getSystems call; "1,2,3,4,5" means no filter, and
     * that exact value also decides whether the plain or the applied filter icon is shown.
     */
    private var selectedStage = "1,2,3,4,5"

    // 10: list view, 11: map view
    private var currentView = 10

    /**
     * Scoped to the activity, so shared events posted by other screens of the same activity reach
     * sharedEventReceived.
     */
    private val mainActivityViewModel by activityViewModels<MainActivitySharedViewModel>()

    /**
     * The helpers take the fragment as an explicit argument; the instance lambdas, listeners and
     * LiveData observers only forward to them.
     */
    companion object {
        fun newInstance() = SystemsListFragment()

        private fun showHelpOverlay(fragment: SystemsListFragment) {
            var view: View? = null
            // The overlay is placed over the second visible row when there are at least two, over
            // the only row when there is one, and is skipped entirely when the list has no
            // children.
            when (fragment.binding.rvSystemsList.childCount) {
                0 -> return
                1 -> view = fragment.binding.rvSystemsList.getChildAt(0)
                else -> view = fragment.binding.rvSystemsList.getChildAt(1)
            }
            if (view == null) return
            val dialogFragment: HelpDialogFragment

            val overlayBounds = RectF()
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val screenLocation = IntArray(2)
            fragment.view?.getLocationOnScreen(screenLocation)
            overlayBounds.left = view.left.toFloat()
            // The top edge is the row's on-screen y minus the fragment root's on-screen y, which
            // puts the box in fragment coordinates. For a row at y 500 under a root at y 80 with
            // height 120, top is 420 and bottom is 540. The left and right edges come straight
            // from the row's position inside the list.
            overlayBounds.top = location[1] - screenLocation[1].toFloat()
            overlayBounds.right = view.right.toFloat()
            overlayBounds.bottom = (location[1] - screenLocation[1] + view.height).toFloat()

            dialogFragment = fragment.getHelpDialogFragment(overlayBounds)

            // Kept so that dismissOverlayDialog can close this overlay later.
            fragment.helpDialogFragment = dialogFragment
            fragment.showDialogFragment(dialogFragment)
        }

        private fun zoomToCurrentLocation(fragment: SystemsListFragment, view: View) {
            // Animates to the activity's last known latitude and longitude at zoom level 15. Any
            // exception, such as the camera factory not being ready, is only logged.
            try {
                if (fragment.activity is MainActivity) {
                    fragment.googleMap?.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            LatLng(
                                (fragment.activity as MainActivity).latitude,
                                (fragment.activity as MainActivity).longitude
                            ),
                            15f
                        )
                    )
                }
            } catch (e: Exception) {
                Timber.e("CameraUpdateFactory Not Initialized -> $e")
            }
        }

        private fun zoomIn(fragment: SystemsListFragment, view: View) {
            fragment.googleMap?.animateCamera(CameraUpdateFactory.zoomIn())
        }

        private fun zoomOut(fragment: SystemsListFragment, view: View) {
            fragment.googleMap?.animateCamera(CameraUpdateFactory.zoomOut())
        }

        private fun systemRowClick(fragment: SystemsListFragment, view: View?) {
            // The row view's tag holds its EnSystem. Offline, only a locally stored system may be
            // opened; any other gets a network toast and the list stays in place. Online, the
            // status screen opens for that system.
            Utility.hideKeyboard(view)
            if (view == null || view.tag == null) return
            val system = view.tag as? EnSystem
            if (!NetworkUtility.isDeviceOnLine(fragment.context) && system?.isLocallyStored != true) {
                Utility.showToast(fragment.context, fragment.getString(R.string.network_unavailable))
            } else if (fragment.activity is MainActivity) {
                (fragment.activity as MainActivity).addFragment(
                    SystemStatusFragment.newInstance(
                        system?.systemId,
                        system
                    ), true, true
                )
            }
        }

        private fun refreshSystems(fragment: SystemsListFragment) {
            // This is the pull-to-refresh path. It reloads the first page with refresh set,
            // keeping the search text and stage, and fetches notices again.
            fragment.viewModel.getSystems(
                fragment.binding.etSearch.text.toString().trim(),
                loadMore = false,
                stage = fragment.selectedStage,
                refresh = true
            )
            fragment.viewModel.getNotices()
        }

        private fun closeSearchMode(fragment: SystemsListFragment, view: View) {
            // Leaves search mode. The toolbar and main search card come back, the search-mode
            // controls hide, and the typed query is copied into the main bar so it stays visible
            // there.
            fragment.binding.tbHome.visibility = View.VISIBLE
            fragment.binding.cvSearch.visibility = View.VISIBLE
            fragment.binding.ivBack.visibility = View.INVISIBLE
            fragment.binding.etSearch.visibility = View.INVISIBLE
            fragment.binding.icCancelSearch.visibility = View.INVISIBLE
            fragment.binding.searchTabs.root.visibility = View.GONE
            fragment.binding.divider1.visibility = View.INVISIBLE
            fragment.binding.divider2.visibility = View.INVISIBLE
            fragment.binding.etSearchMain.setText(fragment.binding.etSearch.text)
            Utility.hideKeyboard(fragment.binding.etSearch)
        }

        private fun clearSearch(fragment: SystemsListFragment, view: View) {
            fragment.clearSearchBar()
        }

        private fun onSearchEditorAction(
            fragment: SystemsListFragment,
            view: TextView?,
            actionID: Int,
            event: KeyEvent?
        ): Boolean {
            // Done on the keyboard only hides it and consumes the action, because searching itself
            // is driven by the text watcher. Other actions return false so the default handling
            // applies.
            if (actionID == EditorInfo.IME_ACTION_DONE) {
                Utility.hideKeyboard(fragment.binding.etSearch)
                return true
            }
            return false
        }

        private fun applySearch(fragment: SystemsListFragment, view: View) {
            // Bound to the try-again button; reruns the current trimmed query on the first page
            // without the refresh flag.
            fragment.viewModel.getSystems(
                fragment.binding.etSearch.text.toString().trim(),
                loadMore = false,
                stage = fragment.selectedStage
            )
        }

        private fun onAddClick(fragment: SystemsListFragment, view: View) {
            // Does nothing unless hosted by MainActivity. With the web-activation gate on, the
            // user picks native or web creation in a dialog; otherwise the native create flow
            // opens directly on an empty status screen. An analytics event is logged before
            // either.
            if (fragment.activity is MainActivity) {
                AnalyticsUtil.getInstance().logEvent(fragment.context, "add_new_system_tapped", null)
                if (AbGatingManager.isAbGatedFor(
                        fragment.context,
                        "ITK_Web_Activation"
                    )
                ) {
                    DialogUtils.showViewSelectionDialog(
                        fragment.context,
                        fragment,
                        DialogInterface.OnClickListener { di, i -> onAddDialogChoice(fragment, di, i) }
                    )
                } else {
                    (fragment.activity as MainActivity).addFragment(
                        SystemStatusFragment.newInstance(null, null),
                        true,
                        true
                    )
                }
                Timber.i("SystemsListFragment", "Create system process started")
            }
        }

        private fun onAddDialogChoice(fragment: SystemsListFragment, di: DialogInterface, i: Int) {
            // Choice 0 opens the native create flow. Any other choice opens the web activation
            // page in a web view when online, or a one-button error dialog when offline.
            if (i == 0) {
                (fragment.activity as MainActivity).addFragment(
                    SystemStatusFragment.newInstance(null, null),
                    true,
                    true
                )
            } else {
                if (NetworkUtility.isDeviceOnLine(fragment.context)) {
                    (fragment.activity as? MainActivity)?.addFragment(
                        WebViewFragment.newInstance(
                            Utility.getEnvironment(fragment.context).webActivationUrl,
                            true,
                            "",
                            true
                        ), true, true
                    )
                } else {
                    fragment.activity?.let {
                        DialogUtils.showErrorDialog(
                            title = fragment.getString(R.string.no_internet_connection_retry),
                            message = fragment.getString(R.string.advanced_view_network_error),
                            negativeButtonText = fragment.getString(R.string.ok),
                            buttonCount = 1,
                            fragmentManager = it.supportFragmentManager,
                        )
                    }
                }
            }
        }

        private fun loadingChanged(fragment: SystemsListFragment, isLoading: Boolean?) {
            // Null updates are ignored; true and false map to loadingOngoing and loadingStopped.
            if (isLoading != null) {
                if (isLoading) fragment.loadingOngoing() else fragment.loadingStopped()
            }
        }

        private fun errorMessageDialog(
            fragment: SystemsListFragment,
            model: SystemsListViewModel,
            errorMessage: String?
        ) {
            // Each non-null message opens a server-error dialog, launched with the view model's
            // class name as its tag.
            if (errorMessage != null) {
                val errorDialogFragment = ErrorDialogFragment()
                errorDialogFragment.mTitle = fragment.getString(R.string.server_error)
                errorDialogFragment.mDescription = errorMessage
                errorDialogFragment.mNegativeButton = fragment.getString(R.string.ok)
                errorDialogFragment.mNegativeButtonColor = R.color.dusty_orange
                DialogUtils.launchDialog(
                    errorDialogFragment,
                    fragment.activity?.supportFragmentManager,
                    model.javaClass.simpleName
                )
                Timber.i("SystemsListViewModel", "Loading error : $errorMessage")
            }
        }

        private fun networkErrorToast(fragment: SystemsListFragment, networkError: String?) {
            // The toast appears only when this fragment is on top of the home tab, but the
            // empty-state view is updated in every case.
            if (networkError != null) {
                if (MainActivity.Tab.HOME.fragment.isFragmentOnTop(fragment)) {
                    if (fragment.binding.rvSystemsList != null) {
                        Utility.showToast(fragment.context, networkError)
                    }
                }
                fragment.showHideError(R.drawable.ic_error)
            }
        }

        private fun apiErrorToast(
            fragment: SystemsListFragment,
            model: SystemsListViewModel,
            apiError: String?
        ) {
            // Unlike network errors, API errors toast whether or not this fragment is on top.
            if (apiError != null) {
                Utility.showToast(fragment.context, apiError)
                fragment.showHideError(R.drawable.ic_error)
                Timber.i(model.javaClass.simpleName, "API Error")
            }
        }

        private fun markerBounds(bounds: LatLngBounds, fragment: SystemsListFragment, padding: Int) {
            try{
                // Fits the camera to the bounds using the map view's measured width and height and
                // the given padding in pixels. moveCamera jumps without animation.
                val width = fragment.binding.mapView.width
                val cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    width,
                    fragment.binding.mapView.height,
                    padding
                )
                fragment.googleMap?.moveCamera(cameraUpdate)
            } catch (e: NullPointerException) {
                Timber.e(e, "Map Not Ready")
            }
        }

        private fun switchListAndMapView(fragment: SystemsListFragment, view: View) {
            // Flips between list (10) and map (11); the toolbar icon always offers the other view.
            // Entering the map hides the empty-state group, since showHideError toasts instead in
            // map view. Returning to the list reruns showHideError with the info icon.
            if (fragment.currentView == 10) {
                fragment.currentView = 11
                fragment.binding.tbHome.seticon_1(R.drawable.ic_list_view)
                fragment.toggleMapVisibility(true)
                Timber.i("SystemList:ListView")
                fragment.binding.gpErrorView.visibility = View.GONE
                fragment.binding.tvInfo.visibility = View.GONE
                fragment.binding.btTryAgain.visibility = View.GONE
            } else {
                fragment.currentView = 10
                fragment.binding.tbHome.seticon_1(R.drawable.ic_map)
                fragment.toggleMapVisibility(false)
                Timber.i("SystemList:MapView")
                fragment.showHideError(R.drawable.ic_info)
            }
            Utility.hideKeyboard(fragment.binding.etSearch)
        }

        private fun openLocationSearch(fragment: SystemsListFragment, view: View) {
            // Needs the network. The picked place's main text becomes both the toolbar title and
            // the query.
            if (NetworkUtility.isDeviceOnLine(
                    fragment.context
                )
            ) {
                if (fragment.activity is MainActivity) {
                    (fragment.activity as MainActivity).addFragment(
                        SystemsLocationSearchFragment.newInstance { place ->
                            fragment.setTitle(place.structuredFormatting.mainText ?: "")
                            // The list (and its map) shows the sites of the town picked.
                            fragment.viewModel.searchCategory = fragment.getString(R.string.city)
                            fragment.viewModel.getSystems(place.structuredFormatting.mainText, loadMore = false, stage = fragment.selectedStage)
                        },
                        true,
                        true
                    )
                }
            } else Utility.showToast(
                fragment.context,
                fragment.getString(R.string.network_unavailable)
            )
        }

        private fun noticesLoaded(fragment: SystemsListFragment, notices: List<NoticeInfo>?) {
            if (notices != null) {
                // Notices are sorted newest first. If the newest has type 2, only it is kept;
                // otherwise the newest two are kept, and then read ones are dropped. For notices
                // at times 3, 2 and 1 where the newest is type 1 and the one at 2 is read, only
                // the notice at 3 is shown.
                var sortedNotices = notices.sortedByDescending { notice -> notice.createdAt }
                if (sortedNotices.isNotEmpty()) {
                    val topNotice = sortedNotices.first()
                    sortedNotices = if (topNotice.noticeType == 2) {
                        sortedNotices.subList(0, 1)
                    } else if (sortedNotices.size <= 2) {
                        sortedNotices.subList(0, sortedNotices.size)
                    } else {
                        sortedNotices.subList(0, 2)
                    }
                    sortedNotices = sortedNotices.filter { !it.isReadInMain }
                }
                // No banner is shown when nothing is left after filtering.
                if (sortedNotices.isNotEmpty()) {
                    BannerFragment.newInstance(sortedNotices)
                        .show(fragment.childFragmentManager, "banner")
                }
            }
        }

        private fun sharedEventReceived(fragment: SystemsListFragment, event: ITKSharedEvents?) {
            // Only ITKSystemListChanged causes a reload, with refresh set; other events are
            // ignored here.
            if (event == ITKSharedEvents.ITKSystemListChanged) {
                fragment.viewModel.getSystems(
                    fragment.binding.etSearch.text.toString().trim(),
                    loadMore = false,
                    stage = fragment.selectedStage,
                    refresh = true
                )
            }
        }

        private fun systemListLoaded(fragment: SystemsListFragment, data: SystemsListData?) {
            // Null data skips the adapter update, but the empty state, the load-time logging and
            // the coach-mark check below still run.
            if (data != null) {
                fragment.showLoader(false)
                if (fragment.isValidData(data)) {
                    val online = NetworkUtility.isDeviceOnLine(fragment.context)
                    // Offline, the adapter is emptied before this result is applied.
                    if (!online) {
                        Timber.i("Device Offline, clearing System List")
                        (fragment.binding.rvSystemsList.adapter as SystemsListAdapter).clearAllItems()
                    }
                    fragment.notifyAdapterWithSystemList(data)
                    fragment.plotPinOnMap()
                    // A null next link marks the last page, which stops the paginated list from
                    // asking for more.
                    fragment.binding.rvSystemsList.isLoadingComplete = data.next == null
                } else {
                    Timber.i("Duplicate data retrieved")
                }
            }
            // Runs after every emission, including rejected duplicates, so the empty-state views
            // track whatever the adapter now holds.
            fragment.showHideError(R.drawable.ic_info)
            if (!fragment.isScreenLoadedFirstTime) {
                GoogleAnalyticsLogger.getInstance().logEvent(
                    fragment.context,
                    "itk_site_list_load_time",
                    System.currentTimeMillis() - fragment.startTime
                )
                fragment.isScreenLoadedFirstTime = true
            }
            Timber.i("SystemsListFragment", "Systems list loaded")
            fragment.checkHelpScreen()
        }

        private fun syncCompleteCallback(fragment: SystemsListFragment): MarkerInformationDialog.OnSyncCompleteListener {
            // Wraps the fragment in the completion listener used by syncs started from a swiped
            // row.
            return SystemsListFragmentSyncCompleteListener(fragment)
        }

        private fun syncedSystemsLoaded(fragment: SystemsListFragment, data: SystemsListData?) {
            // Sync results replace the adapter items after duplicates are removed with distinct,
            // which relies on EnSystem equality.
            if (data != null) {
                val adapter = fragment.binding.rvSystemsList.adapter as? SystemsListAdapter
                if (adapter != null) {
                    adapter.updateSystemListItems(ArrayList(data.systems?.distinct() ?: ArrayList()))
                }
            }
        }

    }

    fun dismissOverlayDialog() {
        // Does nothing when no overlay has been shown or its dialog is no longer there.
        val dialog = helpDialogFragment?.dialog
        dialog?.dismiss()
    }

    /**
     * Besides the base behaviour, asks the event manager to sync its logs.
     */
    override fun handleVisibilityChange() {
        super.handleVisibilityChange()
        DalvazaEventManager.getInstance(context)?.syncLogs()
    }

    private fun checkHelpScreen() {
        // The coach mark is offered only while it is unseen and this fragment is on top of the
        // active tab. showHelpOverlay runs 100 ms later on this thread's looper and reads whatever
        // rows are laid out by then.
        val value: Boolean? =
            (activity as? MainActivity)?.activeTab?.fragment?.isFragmentOnTop(this@SystemsListFragment)
        val preferencesManager = PreferencesManager.getInstance(context)
        preferencesManager?.let {
            if (!it.isCoachMarkSeen && value == true) {
                Handler().postDelayed(
                    { showHelpOverlay(this@SystemsListFragment) },
                    100
                )
            }
        }
    }

    private fun getHelpDialogFragment(viewRect: RectF): HelpDialogFragment {
        // The overlay highlights a single rectangle, and its vertical span is passed separately as
        // top and bottom.
        val highlightedViews = ArrayList<RectF>()
        highlightedViews.add(viewRect)
        val helpDialogModel = HelpDialogFragment.HelpDialogModel(
            getString(R.string.data_not_available),
            "",
            getString(R.string.swipe_left_to_view_more_option)
        )
        return HelpDialogFragment.newInstance(
            highlightedViews,
            viewRect.top,
            viewRect.bottom,
            helpDialogModel,
            object : HelpDialogFragment.OnDismissListener {
                // Dismissal completes deferred first-run work. Notices, which onViewCreated
                // fetches only once the coach mark has been seen, are fetched now. The coach mark
                // is marked seen, location permission is requested if missing, and the activity
                // checks whether a relaunch is needed.
                override fun onDismissed() {
                    viewModel.getNotices()
                    PreferencesManager.getInstance(context)?.setCoachMarkStatus(true)
                    if (activity is MainActivity) {
                        val mainActivity = activity as MainActivity
                        if (!mainActivity.isLocationPermissionGranted()) {
                            mainActivity.checkLocationPermission()
                        }
                        mainActivity.checkAppRelaunchRequired()
                    }
                }
            })
    }

    private fun showDialogFragment(dialogFragment: DialogFragment) {
        // Any exception from launching the dialog is logged and swallowed.
        try {
            DialogUtils.launchDialog(dialogFragment, activity?.supportFragmentManager, "dialog_tag")
        } catch (e: Exception) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
    }

    private fun clearSearchBar() {
        // Clears both search fields. While resumed, clearing etSearch fires the text watcher,
        // which resets the list.
        binding.etSearch.text?.clear()
        binding.etSearchMain.text?.clear()
    }

    /**
     * Attached in onResume and removed in onPause, so edits reach it only while the fragment is
     * resumed.
     */
    private val textWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {
            // Comparing the trimmed text with the last stored query ignores edits that only change
            // surrounding spaces, such as adding a trailing space.
            if (s.toString().trim() == viewModel.searchText) return
            viewModel.searchText = s.toString().trim()
            if (viewModel.searchText.isNotEmpty()) {
                binding.icCancelSearch.visibility = View.VISIBLE
                // Each keystroke cancels the pending run and schedules a new one 400 ms later.
                // Typing "abc" quickly therefore leads to one search for "abc" once typing pauses.
                deBouncer?.removeCallbacks(this@SystemsListFragment)
                deBouncer?.postDelayed(this@SystemsListFragment, 400)
            } else {
                // An empty query clears the list at once and loads the unfiltered first page with
                // a null search.
                binding.icCancelSearch.visibility = View.INVISIBLE
                (binding.rvSystemsList.adapter as? SystemsListAdapter)?.clearAllItems()
                viewModel.getSystems(null, loadMore = false, stage = selectedStage)
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            binding.rvSystemsList.getChildAt(2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the stage filter saved by onBottomOptionsSelected and derives its label:
        // "1,2,3,4" gives "Incomplete Activation", "5" gives "Completed", and anything else gives
        // "All".
        val preferencesManager: PreferencesManager? = PreferencesManager.getInstance(context)
        selectedStage = preferencesManager?.stages ?: "1,2,3,4,5"
        selectedFilter =
            FilterData(if (selectedStage == "1,2,3,4") "Incomplete Activation" else if (selectedStage == "5") "Completed" else "All")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSystemsListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        // binding may be uninitialized if no view was ever created. Removing the pending debounced
        // run keeps run from firing after destruction, and the location listener is detached
        // before the view model's cache is cleared.
        if (this::binding.isInitialized) {
            binding.mapView.onDestroy()
        }
        deBouncer?.removeCallbacks(this)
        if (activity is MainActivity) (activity as? MainActivity)?.setLocationChangeListener(null)
        if (this::viewModel.isInitialized) viewModel.clearCache()
        super.onDestroy()
    }

    override fun onLoadMore() {
        // Called by the paginated list. Online, the bottom loader shows and the next page is
        // requested for the current query. Offline, the list's loading flag is reset so a later
        // scroll can try again.
        if (NetworkUtility.isDeviceOnLine(context)) {
            (binding.rvSystemsList.adapter as SystemsListAdapter).showBottomLoader = true
            viewModel.getSystems(
                binding.etSearch.text.toString().trim(),
                loadMore = true,
                stage = selectedStage
            )
        } else {
            binding.rvSystemsList.isLoading = false
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // MapView expects its host to forward lifecycle and low-memory callbacks, which this
        // override and the other lifecycle overrides here do.
        binding.mapView.onLowMemory()
    }

    override fun onMapReady(map: GoogleMap) {
        // Stores the map, clears any old markers, routes marker taps to onMarkerClick and plots
        // the current list.
        googleMap = map
        googleMap?.clear()
        googleMap?.setOnMarkerClickListener(this)
        if (activity is MainActivity) plotPinOnMap()
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        // A pin that carries a system opens its info dialog, with the dialog's sync button routed
        // back to onSyncTapped. Returning false keeps the map's default marker-tap behaviour.
        if (marker.tag is EnSystem) {
            val markerInformationDialog = MarkerInformationDialog()
            markerInformationDialog.setSystemData(marker.tag as EnSystem)
            markerInformationDialog.setSyncClickListener(this)
            markerInformationDialog.show(childFragmentManager, "MarkerInformationDialog")
        }
        return false
    }

    override fun onPause() {
        binding.mapView.onPause()
        binding.etSearch.removeTextChangedListener(textWatcher)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
        binding.etSearch.addTextChangedListener(textWatcher)
        // The firmware check runs in an IO coroutine only when this fragment is on top; the
        // visibility handling, which syncs logs, follows under the same check.
        if (isFragmentOnTop()) {
            context?.let {
                CoroutineScope(Dispatchers.IO).launch {
                    checkFirmwareVersions(it)
                }
            }
        }
        if (isFragmentOnTop()) handleVisibilityChange()
    }

    override fun onStart() {
        super.onStart()
        binding.mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        binding.mapView.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. The adapter and map exist before any data arrives, the view model is
        // created before handleNoNetworkAtAppStart and the observers use it, and the first
        // getSystems call comes last, after the observers are registered.
        showLoader(true)
        initSystemList()
        initMap()
        if (selectedStage == "1,2,3,4,5") {
            binding.tbHome.seticon_2(R.drawable.ic_filter)
        } else {
            binding.tbHome.seticon_2(R.drawable.ic_filter_applied)
        }
        Timber.i("SystemsListFragment", "Systems list screen loaded")
        // Main-looper handler used to debounce the search.
        deBouncer = Handler(Looper.getMainLooper())
        updateNavigationBar()
        activity?.application?.let {
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(it).create(
                SystemsListViewModel::class.java
            )
        }
        handleNoNetworkAtAppStart()
        setLoadingAndNetworkObservers()
        setSystemListObservers()
        setNoticeObservers()
        setSharedViewModelObservers()
        setListeners()
        // Neither search field restores saved text when the view is recreated.
        binding.etSearch.isSaveEnabled = false
        binding.etSearchMain.isSaveEnabled = false
        if (activity is MainActivity) (activity as MainActivity).setLocationChangeListener(this)
        AnalyticsUtil.getInstance().setCurrentScreen(activity, "Systems List")
        val value: Boolean? = (activity as? MainActivity)?.activeTab?.fragment?.isFragmentOnTop(this@SystemsListFragment)
        val preferencesManager = PreferencesManager.getInstance(context)
        preferencesManager?.let {
            // Notices are fetched at start only if the coach mark was already seen and this
            // fragment is on top; otherwise the overlay's dismiss listener fetches them.
            if (it.isCoachMarkSeen && value == true) {
                viewModel.getNotices()
            }
        }
        binding.searchTabs.root.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The search category is set from the tab label before rerunning the search. It
                // also decides which empty-state message showHideError picks.
                viewModel.searchCategory = tab?.text.toString()
                viewModel.getSystems(binding.etSearch.text.toString(), loadMore = false, stage = selectedStage)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            override fun onTabReselected(tab: TabLayout.Tab?) = Unit
        })
        // First load: first page, no query, the stored stage.
        viewModel.getSystems(null, loadMore = false, stage = selectedStage)
    }

    private fun handleNoNetworkAtAppStart() {
        // When offline at start, takes the same path as a lost connection.
        if (!NetworkUtility.isDeviceOnLine(requireContext().applicationContext)) {
            onConnectivityChange(false, NetworkCallbackState.UNAVAILABLE)
        }
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {
        // Acts only when on top. The list is cleared and the first page is requested again for the
        // current trimmed query, with load-more off.
        if (isFragmentOnTop()) {
            (binding.rvSystemsList.adapter as SystemsListAdapter).clearAllItems()
            viewModel.getSystems(binding.etSearch.text.toString().trim(), false, selectedStage, false, false)
        }
    }

    private suspend fun checkFirmwareVersions(context: Context) {
        suspendCoroutine<Unit> {
            val envoyFirmwareManager = EnvoyFirmwareManager.newInstance(context)

            val profile = Profile.createInstance(context)

            // If the profile or the app config cannot be created from local data, the profile is
            // fetched first, and the upgrade check runs only if that fetch succeeds. Otherwise the
            // upgrade check runs directly. Both paths end in downloadUpgradeFiles.
            if (profile == null || ITKAppConfig.createInstance(context) == null) {
                DalvazaHelper.fetchProfile(
                    context,
                    { isSuccess, _ ->
                        if (isSuccess == true) {
                            envoyFirmwareManager.upgradeFirmware(false) { success, firmwareVersions ->
                                downloadUpgradeFiles(success, firmwareVersions, context, envoyFirmwareManager)
                            }
                        }
                    },
                    true,
                    true
                )
            } else {
                envoyFirmwareManager.upgradeFirmware(false) { isSuccess, firmwareVersions ->
                    downloadUpgradeFiles(
                        isSuccess,
                        firmwareVersions,
                        context,
                        envoyFirmwareManager
                    )
                }
            }
        }
    }

    internal fun downloadUpgradeFiles(
        isSuccess: Boolean,
        firmwareVersions: FirmwareVersions?,
        context: Context,
        envoyFirmwareManager: EnvoyFirmwareManager
    ) {
        Timber.i("downloadUpgradeFiles isSuccess: $isSuccess = ${firmwareVersions == null}")
        // Only a successful check that returns versions goes further. Each firmware to download
        // starts its own fetch on IO in the view lifecycle scope, and none starts while the view
        // is gone.
        if (isSuccess && firmwareVersions != null) {
            val firmwares = firmwareVersions.downloadUpgradeFiles(context)
            Timber.i("downloadUpgradeFiles downloadUpgradeFiles size: ${firmwares.size}")
            for (firmware in firmwares) {
                if (view != null) {
                    viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        fetchUpgradeResource(envoyFirmwareManager, firmware)
                    }
                }
            }
        }
    }

    override fun run() {
        // This is the debounced search task posted by the text watcher. It is skipped when the
        // fragment is detached or the query has since become blank; a blank query has already
        // reloaded in afterTextChanged.
        if (!isAdded) return
        if (binding.etSearch.text.toString().trim().isNotEmpty()) viewModel.getSystems(
            binding.etSearch.text.toString().trim(),
            loadMore = false,
            stage = selectedStage
        )
    }

    fun setTitle(title: String) {
        // Replaces the toolbar header text; the location search uses it for the picked city.
        binding.tbHome.addHeaderTitles(title)
    }

    private fun initSystemList() {
        binding.rvSystemsList.setLayoutManager(WrapContentLinearLayoutManager(context))
        // Rows pass their view to systemRowClick. Swipe buttons either open directions to the
        // address, with an empty street when there is none, or start a sync through the encharge
        // check. The swipe row closes after either action.
        binding.rvSystemsList.setAdapter(
            SystemsListAdapter(
                ArrayList(),
                View.OnClickListener { systemRowClick(this, it) },
                object : SystemsListAdapter.SwipeActionButtonClickListener {
                    override fun onActionButtonClicked(
                        system: EnSystem,
                        swipeView: SwipeLayout,
                        type: SystemsListAdapter.SwipeActions
                    ) {
                        if (type == SystemsListAdapter.SwipeActions.DIRECTIONS) Utility.launchGoogleMap(
                            context, system?.address?.latitude,
                            system?.address?.longitude,
                            system?.address?.street1 ?: ""
                        ) else if (type == SystemsListAdapter.SwipeActions.SYNC) checkEnchargesAndPerformSync(
                            system,
                            syncCompleteCallback(this@SystemsListFragment)
                        )
                        swipeView.close()
                    }
                })

        )
    }

    private fun setListeners() {
        binding.swipeRefresh.setOnRefreshListener { refreshSystems(this) }
        binding.rvSystemsList.listener = this
        // Touches on the main search bar are always consumed. A touch on its cancel icon clears
        // both fields, and any other touch enters search mode on ACTION_DOWN.
        binding.etSearchMain.setOnTouchListener(View.OnTouchListener { view, event ->
            if (binding.etSearchMain.onTouchCancelIcon(
                    view,
                    event
                )
            ) clearSearchBar() else onTouchMainSearchBar(event)
            true
        })
        binding.ivBack.setOnClickListener { closeSearchMode(this, it) }
        binding.icCancelSearch.setOnClickListener { clearSearch(this, it) }
        binding.etSearch.setOnEditorActionListener { v, actionId, event -> onSearchEditorAction(this, v, actionId, event) }
        binding.btTryAgain.setOnClickListener { applySearch(this, it) }
        binding.fabAdd.setOnClickListener { onAddClick(this, it) }
    }

    internal fun reloadWithOfflineStatus() {
        // Passes the current trimmed query to the view model's offline reload; does nothing when
        // detached.
        context?.let { viewModel.reloadWithOfflineStatus(it, binding.etSearch.text.toString().trim()) }
    }

    internal fun checkEnchargesAndPerformSync(system: EnSystem?, listener: MarkerInformationDialog.OnSyncCompleteListener?) {
        val countEncharges = system?.encharges?.size ?: 0
        // Systems that have encharges and, per SystemUtils, encharges without a reporting envoy go
        // through syncForEncharges to assign one first; all others sync straight away.
        if (countEncharges > 0 && SystemUtils.hasEnchargesWithoutReportingEnvoy(system) == true) {
            syncForEncharges(system, listener)
        } else {
            performSync(system, listener)
        }
    }

    private fun syncForEncharges(mSystem: EnSystem?, listener: MarkerInformationDialog.OnSyncCompleteListener?) {
        // A reporting envoy is filled in three ways. With an solrovo, the first solrovo's envoy is
        // used. With one envoy, its serial is used. With several envoys, the user picks in a
        // dialog and sync waits for Save. With no envoys, nothing is synced.
        if (mSystem != null && mSystem.isSystemHasSolrovo) {
            mSystem.encharges?.forEach {
                // Only encharges whose reporting envoy is an empty string are filled; those
                // holding null or a value keep it.
                if (it.reportingEnvoy?.isEmpty() == true) {
                    it.reportingEnvoy = mSystem.solroVo?.first()?.reportingEnvoy
                }
            }
            performSync(mSystem, listener)
        } else if (mSystem != null && mSystem.envoys?.size == 1) {
            mSystem.encharges?.forEach {
                if (it.reportingEnvoy?.isEmpty() == true) {
                    it.reportingEnvoy = mSystem.envoys?.first()?.serialNumber.toString()
                }
            }
            performSync(mSystem, listener)
        } else if (mSystem != null && (mSystem.envoys?.size ?: 0) > 1) {
            val assignEnvoyToEnchargeDialog: AssignEnvoyToEnchargeDialog? = mSystem.encharges?.let {
                mSystem.envoys?.let { it1 ->
                    AssignEnvoyToEnchargeDialog.newInstance(
                        it, it1
                    )
                }
            }
            // On Save, each returned device's reporting envoy is copied onto the encharge with the
            // same serial number. Devices with no match are skipped, and the sync starts
            // afterwards.
            assignEnvoyToEnchargeDialog?.setOnSaveClickListener { devices ->
                devices?.forEach { t ->
                    val enchargeToUpdate = mSystem.encharges?.firstOrNull { it.serialNumber == t.serialNumber }
                    enchargeToUpdate?.reportingEnvoy = t.reportingEnvoy
                }
                performSync(mSystem, listener)
            }
            // No dialog is shown if either the encharge or the envoy list is null.
            assignEnvoyToEnchargeDialog?.show(childFragmentManager, "assign_envoy")
        }
    }

    internal fun getITKSyncPushListener(system: EnSystem?, listener: MarkerInformationDialog.OnSyncCompleteListener?): ITKSyncPush.OnSyncListener {
        // Builds the push listener from this fragment, the dialog's completion listener and the
        // system.
        return SystemsListFragmentItkSyncPushListener(this, listener, system)
    }

    internal suspend fun syncNow(mContext: Context, mSystem: Long, listener: ITKSyncPush.OnSyncListener) {
        // Runs the push on the Default dispatcher; the caller suspends until syncNowInBackground
        // returns.
        withContext(Dispatchers.Default) {
            syncNowInBackground(mContext, mSystem, listener)
        }
    }

    private fun onTouchMainSearchBar(event: MotionEvent) {
        // Search mode starts on ACTION_DOWN. The main bar and toolbar hide, the full search field,
        // tabs and dividers show, the first tab is selected and the keyboard opens. Selecting a
        // tab that is already selected only triggers the empty onTabReselected, so no search
        // starts then.
        if (event.action == MotionEvent.ACTION_DOWN) {
            binding.tbHome.visibility = View.INVISIBLE
            binding.cvSearch.visibility = View.INVISIBLE
            binding.ivBack.visibility = View.VISIBLE
            binding.etSearch.visibility = View.VISIBLE
            binding.searchTabs.root.visibility = View.VISIBLE
            binding.searchTabs.root.getTabAt(0)?.select()
            binding.divider1.visibility = View.VISIBLE
            binding.divider2.visibility = View.VISIBLE
            if (viewModel.searchText.isNotEmpty()) binding.icCancelSearch.visibility = View.VISIBLE
            binding.etSearch.requestFocus()
            Utility.showKeyboard(binding.etSearch)
        }
    }

    private fun initMap() {
        // Starts the MapView with an empty bundle and requests the map asynchronously; onMapReady
        // receives it.
        binding.mapView.onCreate(Bundle())
        binding.mapView.getMapAsync(this)
        binding.ibLocation.setOnClickListener { zoomToCurrentLocation(this, it) }
        binding.ibZoomIn.setOnClickListener { zoomIn(this, it) }
        binding.ibZoomOut.setOnClickListener { zoomOut(this, it) }
    }

    private fun setLoadingAndNetworkObservers() {
        // All observers use viewLifecycleOwner, so they stop when the view is destroyed.
        viewModel.isLoading.observe(viewLifecycleOwner) { loadingChanged(this, it) }
        viewModel.mErrorMessage.observe(viewLifecycleOwner) { errorMessageDialog(this, viewModel, it) }
        viewModel.networkError.observe(viewLifecycleOwner) { networkErrorToast(this, it) }
        viewModel.apiError.observe(viewLifecycleOwner) { apiErrorToast(this, viewModel, it) }
    }

    private fun setSystemListObservers() {
        viewModel.systemsListData.observe(viewLifecycleOwner) { systemListLoaded(this, it) }
        viewModel.syncedData.observe(viewLifecycleOwner) { syncedSystemsLoaded(this, it) }
    }

    private fun setNoticeObservers() = viewModel.noticeDetails.observe(viewLifecycleOwner) { noticesLoaded(this, it) }

    private fun setSharedViewModelObservers() = mainActivityViewModel.liveDataITKSharedEvents.observe(viewLifecycleOwner) { sharedEventReceived(this, it) }

    private fun setNavigationHeaderClickListener() {
        binding.tbHome.setHeaderClickListner { openLocationSearch(this, it) }
    }

    private fun openFilterOptions() {
        val filterNames = listOf(
            getString(R.string.all),
            getString(R.string.completed),
            getString(R.string.incomplete)
        )
        // Request type 6 is how onBottomOptionsSelected recognises this sheet's result.
        DialogUtils.showBottomSheet(
            childFragmentManager,
            getString(R.string.filter),
            selectedFilter,
            Constants.FilterType.getFilterOptions(ArrayList(filterNames)),
            6,
            this
        )
    }

    override fun onBottomOptionsSelected(requestType: Int, item: FilterData?, position: Int) {
        // Maps the chosen label to a stage string and toolbar icon; a label outside the three
        // keeps the old stage. The stage is saved, the list cleared, and the first page requested
        // with the trimmed query, or with null when it is blank.
        if (requestType == 6 && item != null) {
            selectedFilter = item
            Timber.i("Selected filter ${item.filterName}")
            val bundle = Bundle().apply {
                putString("filter", item.filterName)
            }
            AnalyticsUtil.getInstance().logEvent(context, "filter_tapped", bundle)
            when (item.filterName) {
                "Incomplete Activation" -> {
                    binding.tbHome.seticon_2(R.drawable.ic_filter_applied)
                    selectedStage = "1,2,3,4"
                }
                "All" -> {
                    binding.tbHome.seticon_2(R.drawable.ic_filter)
                    selectedStage = "1,2,3,4,5"
                }
                "Completed" -> {
                    binding.tbHome.seticon_2(R.drawable.ic_filter_applied)
                    selectedStage = "5"
                }
            }
            PreferencesManager.getInstance(context)?.setStages(selectedStage)
            (binding.rvSystemsList.adapter as? SystemsListAdapter)?.clearAllItems()
            val text: String? =
                if (binding.etSearch.text.toString().trim().isEmpty()) null else binding.etSearch.text.toString().trim()
            viewModel.getSystems(text, loadMore = false, stage = selectedStage)
        }
    }

    override fun onSyncTapped(system: EnSystem?, syncListener: MarkerInformationDialog.OnSyncCompleteListener?) {
        checkEnchargesAndPerformSync(system, syncListener)
    }

    private fun performSync(system: EnSystem?, listener: MarkerInformationDialog.OnSyncCompleteListener?) {
        // Offline shows a toast. Online, the coroutine reads context only when it runs; if the
        // fragment is detached by then, or the system is null, no sync happens.
        if (NetworkUtility.isDeviceOnLine(context)) {
            CoroutineScope(Dispatchers.Default).launch {
                val mContext = context
                if (system != null && mContext != null) {
                    syncNow(mContext, system.systemId, getITKSyncPushListener(system, listener))
                }
            }
        } else {
            Utility.showToast(context, getString(R.string.no_internet))
        }
    }

    private fun plotPinOnMap() {
        // Rebuilds every pin from the adapter's dataset. A system without coordinates is placed at
        // 0,0 and still counted in the bounds. An empty dataset only clears the map, and a null
        // dataset leaves the map as it is.
        val builder = LatLngBounds.Builder()
        val options = MarkerOptions()
        val adapter = binding.rvSystemsList.adapter as? SystemsListAdapter
        val dataset = adapter?.dataset
        if (dataset != null) {
            if (dataset.isNotEmpty()) {
                val map = googleMap
                if (map != null) {
                    map.clear()
                    for (system in dataset) {
                        val latitude: Double = system?.address?.latitude ?: 0.0
                        val longitude: Double = system?.address?.longitude ?: 0.0
                        options.position(
                            LatLng(
                                latitude,
                                longitude
                            )
                        )
                        // addMarker can return null. A system with no marker gets no tag and no
                        // bounds entry, and useDescriptor ignores the null marker.
                        val marker = map.addMarker(options)
                        if (marker != null) {
                            builder.include(marker.position)
                            marker.tag = system
                        }
                        // A completed system whose status is not normal keeps the incomplete pin
                        val showIncomplete = system?.stage == Constants.Stage.COMPLETE.ordinal + 1 &&
                            (system.status?.toUpCase() ?: getString(R.string.unknown)) != Constants.Status.NORMAL.name

                        useDescriptor(marker, showIncomplete, system)
                    }
                }
            } else {
                googleMap?.clear()
            }
        }
        // When hosted by MainActivity, the device location is added to the bounds. The shared
        // options are left at that position, and setMarkerOnMap draws it.
        if (activity is MainActivity) {
            val lat: Double = (activity as MainActivity).latitude
            val lon: Double = (activity as MainActivity).longitude
            options.position(LatLng(lat, lon))
            builder.include(options.position)
        }
        setMarkerOnMap(builder, options)
    }

    private fun useDescriptor(marker: Marker?, showIncomplete: Boolean, system: EnSystem?) {
        // A system at or past the completed stage gets the completed pin unless showIncomplete is
        // set; every other system gets the incomplete pin. A missing stage counts as 0, which
        // gives the incomplete pin.
        val descriptor = if (!showIncomplete &&
            (system?.stage ?: 0) >= Constants.Stage.COMPLETE.ordinal + 1
        ) Utility.bitmapDescriptorFromVector(
            context, R.drawable
                .ic_pin_completed
        ) else Utility.bitmapDescriptorFromVector(context, R.drawable.ic_pin_incomplete)
        marker?.setIcon(descriptor)
    }

    private fun setMarkerOnMap(builder: LatLngBounds.Builder, options: MarkerOptions) {
        // Draws only when the map view is visible and the list has items. Otherwise the pins stay
        // without the location marker or camera fit.
        if (binding.mapView == null || binding.mapView.visibility != View.VISIBLE) return
        val adapter = binding.rvSystemsList.adapter as? SystemsListAdapter
        if (adapter?.dataset.isNullOrEmpty()) return
        // The location marker reuses the options that plotPinOnMap left at the device position.
        val marker = googleMap?.addMarker(options)
        val context = context
        if (context != null && marker != null) {
            marker.setIcon(Utility.bitmapDescriptorFromVector(context, R.drawable.ic_current_location))
        }
        val bounds = builder.build()
        try {
            // The camera fit is posted to the map view's queue, so it uses the width and height
            // measured by then, with 100 px padding.
            binding.mapView.post { markerBounds(bounds, this, 100) }
        } catch (e: NullPointerException) {
            Timber.e(e, "Map Not Ready")
        } catch (e: ApiException) {
            Timber.e(e, "Map Not Ready")
        } catch (e: Exception) {
            Timber.e(e, "Map Not Ready")
        }
    }

    private fun isValidData(data: SystemsListData): Boolean {
        val dataset = (binding.rvSystemsList.adapter as SystemsListAdapter).dataset
        // While searching, a result identical to the shown list is treated as a duplicate
        if (!dataset.isNullOrEmpty() && binding.etSearch.text.toString().trim().isNotEmpty()) {
            if ((data.systems ?: ArrayList()).containsAll(dataset) &&
                dataset.containsAll(data.systems ?: ArrayList())
            ) {
                return false
            }
        }
        return true
    }

    private fun notifyAdapterWithSystemList(data: SystemsListData) {
        // A null systems list leaves the adapter as it is.
        data.systems?.let { systems ->
            (binding.rvSystemsList.adapter as? SystemsListAdapter)?.updateSystemListItems(ArrayList(systems))
        }
    }

    private fun loadingOngoing() {
        val adapter = binding.rvSystemsList.adapter as? SystemsListAdapter
        // A load-more in progress keeps its own bottom loader, so this is skipped.
        if (adapter == null || adapter.showBottomLoader) return
        // With no query, an empty list and no pull-refresh, the empty-state views hide, and the
        // full loader shows if this is the home tab's top fragment.
        if (binding.etSearch.text.toString().trim().isEmpty()) {
            if (!binding.swipeRefresh.isRefreshing &&
                (binding.rvSystemsList.adapter as SystemsListAdapter).dataset?.isEmpty() == true
            ) {
                binding.gpErrorView.visibility = View.GONE
                binding.tvInfo.visibility = View.GONE
                binding.btTryAgain.visibility = View.GONE
                if (MainActivity.Tab.HOME.fragment
                        .isFragmentOnTop(this)
                ) {
                    showLoader(true)
                }
                return
            }
        }
        // With a query, the empty-state views hide unless a pull-refresh is running.
        if (binding.etSearch.text.toString().trim().isNotEmpty()) {
            if (!binding.swipeRefresh.isRefreshing) {
                binding.gpErrorView.visibility = View.GONE
                binding.tvInfo.visibility = View.GONE
                binding.btTryAgain.visibility = View.GONE
            }
        }
    }

    private fun loadingStopped() {
        // Pull-refresh has its own spinner, so the full loader is hidden only when no refresh was
        // running. Then the refresh spinner, the paging flag and the bottom loader are all reset.
        if (!binding.swipeRefresh.isRefreshing) showLoader(false)
        binding.swipeRefresh.isRefreshing = false

        binding.rvSystemsList.isLoading = false

        (binding.rvSystemsList.adapter as? SystemsListAdapter)
            ?.takeIf { it.showBottomLoader }
            ?.showBottomLoader = false
    }

    private fun showLoader(show: Boolean) {
        val visibility: Int = if (show) View.VISIBLE else View.GONE
        binding.tvLoading?.visibility = visibility
        binding.progressbar?.visibility = visibility
    }

    private fun showHideError(icon: Int) {
        // In map view the empty-state group stays hidden, and an empty list gives a toast instead.
        if (currentView == 11) {
            binding.gpErrorView.visibility = View.GONE
            binding.tvInfo.visibility = View.GONE
            binding.btTryAgain.visibility = View.GONE
            val adapter = binding.rvSystemsList.adapter as SystemsListAdapter
            if (adapter.dataset?.isEmpty() == true) {
                Utility.showToast(context, getString(R.string.no_matching_systems))
            }
            return
        }
        val adapter = binding.rvSystemsList.adapter as SystemsListAdapter
        // In list view, an empty list shows the group with the given icon and a message matching
        // the search category: site ID, envoy serial number, or general. Otherwise the group is
        // hidden.
        if (adapter.dataset?.isEmpty() == true) {
            binding.gpErrorView.visibility = View.VISIBLE
            binding.tvInfo.visibility = View.VISIBLE
            binding.btTryAgain.visibility = View.VISIBLE
            showLoader(false)
            binding.ivErrorInfo.setImageResource(icon)
            binding.tvError.text =
                when (viewModel.searchCategory) {
                    getString(R.string.site_id) -> getString(R.string.no_systems_available_site_id)
                    getString(R.string.envoy_serial_number) -> getString(R.string.no_systems_available_site_envoy_num)
                    else -> getString(R.string.no_systems_available)
                }
        } else {
            binding.gpErrorView.visibility = View.GONE
            binding.tvInfo.visibility = View.GONE
            binding.btTryAgain.visibility = View.GONE
        }
    }

    private fun updateNavigationBar() {
        // Sets the toolbar defaults: an unknown-location header, the map-toggle option, the filter
        // option with an icon matching the stored stage, and header taps that open the location
        // search.
        binding.tbHome.addHeaderTitles(getString(R.string.unknown_location))
        binding.tbHome.setNavigationIcon(R.drawable.ic_location)
        binding.tbHome.setOption_1(R.drawable.ic_map)
        { switchListAndMapView(this@SystemsListFragment, it) }

        binding.tbHome.setOption_2(
            if (selectedStage == "1,2,3,4,5") R.drawable.ic_filter else R.drawable.ic_filter_applied,
            View.OnClickListener { openFilterOptions() }
        )
        setNavigationHeaderClickListener()
    }

    private fun toggleMapVisibility(isMapVisible: Boolean) {
        // Showing the map makes the controls and the map visible and replots before animating;
        // hiding animates first and then hides the controls. The map view itself is not set to
        // GONE here.
        if (isMapVisible) {
            binding.ibLocation.visibility = View.VISIBLE
            binding.ibZoomIn.visibility = View.VISIBLE
            binding.ibZoomOut.visibility = View.VISIBLE
            binding.mapView.visibility = View.VISIBLE
            plotPinOnMap()
            Utility.animateViews(true, binding.mapView, binding.swipeRefresh)
        } else {
            Utility.animateViews(false, binding.mapView, binding.swipeRefresh)
            binding.ibLocation.visibility = View.GONE
            binding.ibZoomIn.visibility = View.GONE
            binding.ibZoomOut.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 1, a site ID string in the extras is parsed to a Long and opens that
        // site's status screen; without it, nothing opens.
        if (requestCode == 1) {
            var siteID: Long? = null
            when {
                data?.extras != null && data.extras
                    ?.getString("WEB_ACTIVATION_SITE_ID") != null -> {
                    siteID =
                        data.extras?.getString("WEB_ACTIVATION_SITE_ID")?.toLong()
                }
            }
            Timber.i("Site ID: ")
            if (siteID != null) {
                (activity as MainActivity).addFragment(
                    SystemStatusFragment.newInstance(siteID, null),
                    true,
                    true
                )
            }
        }
    }
}
