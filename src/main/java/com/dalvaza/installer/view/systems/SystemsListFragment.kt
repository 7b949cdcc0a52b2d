/*
 * Shows a paged, searchable list of systems filtered by stage and mirrors the same systems as pins
 * on a map. Every load goes through viewModel.getSystems with the current search text and
 * selectedStage. LiveData observers then refill the adapter's dataset, switch the loaders and show
 * or hide the error views. plotPinOnMap redraws the markers from that same adapter dataset, so the
 * list and the map share one source. Typing is debounced: the fragment posts itself as a Runnable
 * 400 ms after the last keystroke. systemListData keeps the unfiltered data while a search is
 * active, so clearing the text can restore it.
 */
package com.dalvaza.installer.view.systems

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController

import com.daimajia.swipe.SwipeLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.FilterData
import com.dalvaza.installer.model.data.Option
import com.dalvaza.installer.model.data.SystemsListData
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.DalvazaEventManager
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.view.adapter.SystemsListAdapter
import com.dalvaza.installer.view.adapter.WrapContentLinearLayoutManager
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.BottomOptionsSheet
import com.dalvaza.installer.view.custom.MarkerInformationDialog
import com.dalvaza.installer.view.custom.PaginatedRecyclerView
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.SystemsListViewModel
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val androidx.fragment.app.Fragment.etSearch: android.widget.EditText get() = requireView().findViewById(R.id.etSearch)
/**
 * Each accessor calls requireView(), so reading any of them before onCreateView returns a view, or
 * after the view is destroyed, throws IllegalStateException.
 */
private val androidx.fragment.app.Fragment.fabAdd: com.google.android.material.floatingactionbutton.FloatingActionButton get() = requireView().findViewById(R.id.fabAdd)
private val androidx.fragment.app.Fragment.gpErrorView: androidx.constraintlayout.widget.Group get() = requireView().findViewById(R.id.gpErrorView)
private val androidx.fragment.app.Fragment.ibLocation: androidx.appcompat.widget.AppCompatImageButton get() = requireView().findViewById(R.id.ibLocation)
private val androidx.fragment.app.Fragment.ibZoomIn: androidx.appcompat.widget.AppCompatImageButton get() = requireView().findViewById(R.id.ibZoomIn)
private val androidx.fragment.app.Fragment.ibZoomOut: androidx.appcompat.widget.AppCompatImageButton get() = requireView().findViewById(R.id.ibZoomOut)
private val androidx.fragment.app.Fragment.ivErrorInfo: androidx.appcompat.widget.AppCompatImageView get() = requireView().findViewById(R.id.ivErrorInfo)
private val androidx.fragment.app.Fragment.rvSystemsList: com.dalvaza.installer.view.custom.PaginatedRecyclerView get() = requireView().findViewById(R.id.rvSystemsList)
private val androidx.fragment.app.Fragment.swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = requireView().findViewById(R.id.swipeRefresh)
private val androidx.fragment.app.Fragment.tbHome: com.dalvaza.installer.view.custom.EnToolbar get() = requireView().findViewById(R.id.tbHome)
private val androidx.fragment.app.Fragment.tvError: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvError)
private val androidx.fragment.app.Fragment.tvInfo: androidx.appcompat.widget.AppCompatTextView get() = requireView().findViewById(R.id.tvInfo)

/**
 * Shows the list of systems loaded through [SystemsListViewModel], with an optional map view
 * pinning those systems.
 */
@Suppress("DEPRECATION")
class SystemsListFragment : BaseFragment(), PaginatedRecyclerView.OnLoadBottomListener,
    OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener,
    BottomOptionsSheet.BottomOptionsSelected,
    Runnable,
    MarkerInformationDialog.SyncClickListener {

  // The option the filter sheet opens with. It is derived from selectedStage in onCreate and
  // replaced by the user's choice in onBottomOptionsSelected.
  private var selectedFilter = FilterData(FILTER_ALL)
  // A comma-separated list of stage numbers passed as filterStages to every getSystems call. It is
  // saved to and restored from PreferencesManager.stages.
  private var selectedStage: String = ALL_STAGES

  // Created in onActivityCreated. It delays run() for the search debounce, and its pending
  // callbacks are removed in onDestroy.
  private var deBouncer: Handler? = null
  private var refreshSearch = false
  // Assigned in onActivityCreated only when the activity and its application are non-null. Any
  // earlier read throws UninitializedPropertyAccessException.
  private lateinit var viewModel: SystemsListViewModel
  // Null until onMapReady. Map calls use safe calls, so they do nothing before the map is ready.
  private var googleMap: GoogleMap? = null
  // showHideError compares this with VIEW_MAP. That check decides between a toast and the inline
  // empty message.
  private var currentView = VIEW_LIST
  // Holds the unfiltered list data while a search is active. run() stores it and afterTextChanged
  // restores it once the text is cleared. Null means no snapshot is held.
  private var systemListData: SystemsListData? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because the fragment manager attaches the returned view itself.
    return inflater.inflate(R.layout.fragment_systems_list, container, false)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Restores the saved stage filter. A null preferences instance or null stages falls back to
    // ALL_STAGES.
    selectedStage = PreferencesManager.getInstance(context)?.stages ?: ALL_STAGES
    // Maps the stage string to a filter name, so "1,2,3,4" gives "Incomplete Activation" and "5"
    // gives "Completed". Any other string shows "All" in the sheet but stays in selectedStage as
    // it was.
    selectedFilter =
        FilterData(
            when (selectedStage) {
              ALL_STAGES -> FILTER_ALL
              INCOMPLETE_STAGES -> FILTER_INCOMPLETE
              COMPLETE_STAGES -> FILTER_COMPLETED
              else -> FILTER_ALL
            })
    // The loader stays requested until the isLoading observer receives false.
    showLoader(true)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    Timber.i(SystemsListFragment::class.java.simpleName, "Systems list screen loaded")

    // To debounce
    deBouncer = Handler()

    // Reads selectedStage to pick the filter icon, so it must run after onCreate has restored the
    // stage.
    updateNavigationBar()

    // Initialize the view model
    activity?.application?.let {
      // Calls the factory's create directly instead of ViewModelProvider.get. Each call to
      // onActivityCreated therefore gets a new view model instance, not one kept by a
      // ViewModelStore.
      viewModel =
          ViewModelProvider.AndroidViewModelFactory.getInstance(it)
              .create(SystemsListViewModel::class.java)
    }

    // When loading starts, the full-screen loader is shown only for a first load with no search
    // text, no refresh and an empty list, and only while this fragment is on top of the HOME tab.
    // A search shows the search indicator instead. A load-more (bottom loader) or a swipe refresh
    // shows neither.
    viewModel.isLoading.observe(
        viewLifecycleOwner,
        Observer { isLoading ->
          isLoading?.let {
            if (isLoading) {
              // The safe cast makes this branch do nothing if the adapter is not a
              // SystemsListAdapter.
              val systemsList = rvSystemsList?.adapter as? SystemsListAdapter
              if (systemsList != null && !systemsList.showBottomLoader) {
                if (etSearch.text.toString().trim().isEmpty() &&
                    !swipeRefresh.isRefreshing &&
                    (rvSystemsList?.adapter as SystemsListAdapter).dataset?.isEmpty() == true) {
                  gpErrorView.visibility = GONE
                  tvInfo.visibility = GONE
                  if (MainActivity.Tab.HOME.fragment.isFragmentOnTop(this@SystemsListFragment)) {
                    showLoader(true)
                  }
                } else if (etSearch.text.toString().trim().isNotEmpty() &&
                    !swipeRefresh.isRefreshing) {
                  gpErrorView.visibility = GONE
                  tvInfo.visibility = GONE
                  showSearchIndicator(true)
                }
              }
            } else {
              // When loading ends, every indicator is reset. The page loader is hidden only if no
              // refresh spinner was running, and the spinner is then stopped.
              showSearchIndicator(false)
              if (!swipeRefresh.isRefreshing) {
                showLoader(false)
              }
              swipeRefresh.isRefreshing = false
              // Clears the loading flag of PaginatedRecyclerView so that it can ask for the next
              // page again.
              rvSystemsList.setLoading(false)
              (rvSystemsList?.adapter as? SystemsListAdapter)?.apply {
                // Removes the bottom loader row that onLoadMore added.
                showBottomLoader = false
                notifyDataSetChanged()
              }
            }
          }
        })
    // A general error shows the retry icon and the message. Tapping tvError reloads through
    // ID_REFRESH_SYSTEMS.
    viewModel.mErrorMessage.observe(
        viewLifecycleOwner,
        Observer { errorMessage ->
          errorMessage?.let {
            gpErrorView.visibility = VISIBLE
            tvInfo.visibility = VISIBLE
            ivErrorInfo.setImageResource(R.drawable.ic_retry)
            tvError.text = it
          }
        })
    // Network errors show a long snackbar only while this fragment is on top. Its Retry action
    // repeats the same query with the current text and stage. The empty state is updated either
    // way.
    viewModel.networkError.observe(
        viewLifecycleOwner,
        Observer { errorMessage ->
          errorMessage?.let {
            if (MainActivity.Tab.HOME.fragment.isFragmentOnTop(this@SystemsListFragment)) {
              Snackbar.make(
                      rvSystemsList,
                      it,
                      Snackbar.LENGTH_LONG,
                  )
                  .setAction(getString(R.string.retry)) {
                    viewModel.getSystems(
                        etSearch.text
                            .toString()
                            .trim(),
                        isFromLoadMore = false,
                        filterStages = selectedStage
                    )
                  }
                  .show()
            }
            showHideError(R.drawable.ic_error)
          }
        })
    // API errors show a short snackbar only while on top, but the error view is updated in every
    // case.
    viewModel.apiError.observe(
        viewLifecycleOwner,
        Observer { errorMessage ->
          errorMessage?.let {
            if (MainActivity.Tab.HOME.fragment.isFragmentOnTop(this@SystemsListFragment)) {
              Snackbar.make(rvSystemsList, it, Snackbar.LENGTH_SHORT).show()
            }
            showHideError(R.drawable.ic_error)
          }
        })

    // Get the list of systems
    viewModel.systemsListData.observe(
        viewLifecycleOwner,
        Observer { systemsListData ->
          systemsListData?.let {
            // The systems go to the list and the map: a page loaded by load more is appended to
            // the shown systems, any other load replaces them. A null next link is the last page.
            (rvSystemsList.adapter as? SystemsListAdapter)?.apply {
              // showBottomLoader is true only while a load-more is running. For example, with 20
              // systems shown, a next page of 20 gives 40, while a refresh of 20 replaces them
              // with 20.
              if (!showBottomLoader) dataset?.clear()
              dataset?.addAll(it.systems ?: ArrayList())
              notifyDataSetChanged()
            }
            // Once this is set, PaginatedRecyclerView stops calling onLoadMore for the remaining
            // scrolls.
            rvSystemsList.isLoadingComplete = it.next == null
            // Runs after the dataset is updated, because the pins are read from the adapter's
            // dataset.
            plotPinOnMap()
            // if no data returned and it is not in search mode
            if (etSearch.text.toString().isEmpty() && !swipeRefresh.isRefreshing) {
              // With search text or a refresh running, the empty state is not changed here.
              if (it.systems?.isNotEmpty() == true) {
                gpErrorView.visibility = GONE
                tvInfo.visibility = GONE
              } else {
                showHideError(R.drawable.ic_info)
              }
            }
          }
        })

    // Update the status of sync once completed.
    viewModel.syncedData.observe(
        viewLifecycleOwner,
        Observer {
          it?.let {
            // Online, the sync has completed. Offline, the message says the sync was queued.
            if (NetworkUtility.isDeviceOnLine(context)) {
              Snackbar.make(
                      rvSystemsList,
                      getString(R.string.sync_success_message),
                      Snackbar.LENGTH_SHORT,
                  )
                  .show()
            } else {
              Snackbar.make(
                      rvSystemsList,
                      getString(R.string.sync_queue_message),
                      Snackbar.LENGTH_SHORT,
                  )
                  .show()
            }
          }
        })

    // Swipe refresh
    swipeRefresh.setOnRefreshListener {
      // A pull to refresh reloads the first page with the current search text and stage.
      viewModel.getSystems(
          etSearch.text
              .toString()
              .trim(),
          isFromLoadMore = false,
          filterStages = selectedStage
      )
    }

    // Set listener for load more
    rvSystemsList.setListener(this)

    // Handle search text change
    etSearch.addTextChangedListener(
        object : TextWatcher {
          // Each keystroke cancels the pending run() and reschedules it, so typing "abc" quickly
          // triggers one search 400 ms after the last letter.
          override fun afterTextChanged(editable: Editable?) {
            if (editable.toString().trim().isNotEmpty()) {
              refreshSearch = true
              deBouncer?.removeCallbacks(this@SystemsListFragment)
              deBouncer?.postDelayed(this@SystemsListFragment, 400)
            } else {
              (rvSystemsList.adapter as? SystemsListAdapter)?.dataset?.clear()
              // LiveData.setValue delivers synchronously to active observers. The systems observer
              // therefore refills the adapter from the snapshot before the next line runs. A null
              // snapshot makes the observer skip the value, which leaves the list empty.
              viewModel.systemsListData.value = systemListData
              // Drops the snapshot so that the next search takes a fresh copy of the full list.
              systemListData = null
              // Runs after the restore, so it hides the error if the list came back and shows the
              // info message if it did not.
              showHideError(R.drawable.ic_info)
            }
          }

          override fun beforeTextChanged(
              charSequence: CharSequence?,
              start: Int,
              count: Int,
              after: Int
          ) {
            // no-op
          }

          override fun onTextChanged(
              charSequence: CharSequence?,
              start: Int,
              before: Int,
              count: Int
          ) {
            rvSystemsList.getChildAt(2)
          }
        },
    )

    // Hide the keyboard on the done action
    etSearch.setOnEditorActionListener(
        TextView.OnEditorActionListener { _, actionId: Int, _ ->
          var resultValue = false
          // Only the Done action is consumed. Other actions return false and keep their default
          // handling.
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            etSearch?.apply {
              context?.apply {
                (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(windowToken, 0)
              }
            }
            resultValue = true
          }
          resultValue
        },
    )

    // Listener for retry tap
    tvError.setOnClickListener(SystemsListClickListener(ID_REFRESH_SYSTEMS, this))
    // Listener for add fab
    fabAdd.setOnClickListener(SystemsListClickListener(ID_ADD_SYSTEM, this))

    // Loads only when the view model holds no systems yet. onResume also loads whenever the
    // fragment is on top.
    val systemsSize = viewModel.systemsListData.value?.systems?.size ?: 0
    if (systemsSize == 0) {
      viewModel.getSystems(
          etSearch.text
              .toString()
              .trim(),
          isFromLoadMore = false,
          filterStages = selectedStage
      )
    }
    (activity as? MainActivity)?.apply {}

    // Log current screen for analytics
    AnalyticsUtil.getInstance().setCurrentScreen(activity, FROM_SYSTEMS_LIST)
  }

  // Clears the list and reloads on any connectivity change, whatever the value of isConnected.
  override fun onConnectivityChange(isConnected: Boolean) {
    (rvSystemsList?.adapter as SystemsListAdapter).dataset?.clear()
    (rvSystemsList?.adapter as SystemsListAdapter).notifyDataSetChanged()
    viewModel.getSystems(
        etSearch.text
            .toString()
            .trim(),
        isFromLoadMore = false,
        filterStages = selectedStage
    )
  }

  override fun onStart() {
    super.onStart()
    // The map view receives each lifecycle call in step with the fragment.
    mapView.onStart()
  }

  override fun onResume() {
    super.onResume()
    mapView.onResume()
    // Reloads every time the fragment resumes on top, so the list is refreshed when the user
    // returns from another screen.
    if (isFragmentOnTop()) {
      viewModel.getSystems(
          etSearch.text
              .toString()
              .trim(),
          isFromLoadMore = false,
          filterStages = selectedStage
      )
    }
  }

  override fun onPause() {
    // The map is paused before super, which mirrors the order used in onResume.
    mapView.onPause()
    super.onPause()
  }

  override fun onStop() {
    super.onStop()
    mapView.onStop()
  }

  override fun onDestroy() {
    mapView?.onDestroy()
    // Drops a pending debounced search so that run() never reads views after the fragment is
    // destroyed.
    deBouncer?.removeCallbacks(this)
    (activity as? MainActivity)?.apply {}
    super.onDestroy()
  }

  override fun onLowMemory() {
    super.onLowMemory()
    mapView.onLowMemory()
  }

  // Online, it shows the bottom loader first so that the systems observer appends the next page
  // instead of replacing the list. Offline, it clears the loading flag so the next scroll can try
  // again.
  override fun onLoadMore() {
    if (NetworkUtility.isDeviceOnLine(context)) {
      (rvSystemsList.adapter as SystemsListAdapter).apply {
        showBottomLoader = true
        notifyDataSetChanged()
      }
      // No search text is passed for the next page, only the stage filter.
      viewModel.getSystems(
          systemFilter = null,
          isFromLoadMore = true,
          filterStages = selectedStage
      )
    } else {
      rvSystemsList.setLoading(false)
    }
  }

  /**
   * Creates a marker for each system in the list, with an icon based on the stage and status of
   * the system. Also the current location from the activity is pinned to the map, and the map is
   * zoomed to the pins when it is visible.
   */
  private fun plotPinOnMap() {

    // Set only when the map is visible and the list has systems. Only then does the camera move.
    var zoomIn = false
    // Collects every system pin plus the current location, so the camera can fit all of them.
    val latlngBoundsBuilder = LatLngBounds.Builder()
    lateinit var latLng: LatLng
    var marker: Marker? = null
    val options = MarkerOptions()
    ((rvSystemsList.adapter as? SystemsListAdapter)?.dataset)?.apply {
      if (this.isNotEmpty()) {
        this@SystemsListFragment.googleMap?.let { map ->
          map.clear()
          this.forEach {
            // A system without coordinates is pinned at 0.0, 0.0, and that point is included in
            // the bounds.
            latLng = LatLng(it?.address?.latitude ?: 0.0, it?.address?.longitude ?: 0.0)
            options.position(latLng)
            marker = map.addMarker(options)
            latlngBoundsBuilder.include(marker?.position)
            // The tag carries the system so that onMarkerClick can open its details.
            marker?.tag = it
            // Stage 5 with status NORMAL (compared in upper case) gives the completed pin, because
            // the inner stage check is then false. Stage 5 with any other or null status gives the
            // incomplete pin. Other stages compare against 5, with null treated as 0, so stage 3
            // is incomplete and stage 6 is completed.
            val markerIconDrawable =
                if (it?.stage == STAGE_COMPLETED) {
                  when (it.status?.toUpperCase(Locale.getDefault()) ?: getString(R.string.unknown)) {
                    Constants.Status.NORMAL.name -> {
                      if (it.stage!! < STAGE_COMPLETED)
                          R.drawable.ic_pin_incomplete
                      else
                          R.drawable.ic_pin_completed
                    }
                    else -> R.drawable.ic_pin_incomplete
                  }
                } else {
                  val markerResId =
                      if (it?.stage ?: 0 < STAGE_COMPLETED)
                          R.drawable.ic_pin_incomplete
                      else R.drawable.ic_pin_completed
                  markerResId
                }
            val markerIcon =
                context?.let { ctx ->
                  ContextCompat.getDrawable(ctx, markerIconDrawable)!!.run {
                    // The drawable is drawn into an ARGB_8888 bitmap of its intrinsic size,
                    // because BitmapDescriptorFactory takes a bitmap. With no context the icon is
                    // null.
                    val bitmap =
                        Bitmap.createBitmap(
                            intrinsicWidth,
                            intrinsicHeight,
                            Bitmap.Config.ARGB_8888
                        )
                    val canvas = Canvas(bitmap)
                    setBounds(0, 0, canvas.width, canvas.height)
                    draw(canvas)
                    BitmapDescriptorFactory.fromBitmap(bitmap)
                  }
                }
            marker?.setIcon(markerIcon)
          }
        }
      } else {
        // An empty list removes every pin from the map.
        this@SystemsListFragment.googleMap?.clear()
      }
    }

    // Add current location to map
    if (activity is MainActivity) {
      // The same MarkerOptions is reused, now positioned at the activity's current location. It is
      // always added to the bounds, but it is drawn as a marker only in the visible-map branch
      // below.
      latLng =
          LatLng(
              (activity as MainActivity).lattitude,
              (activity as MainActivity).longitude
          )
      options.position(latLng)
      latlngBoundsBuilder.include(options.position)
    }

    // Zoom only if map is visible
    if (mapView.visibility == VISIBLE) {
      (rvSystemsList.adapter as? SystemsListAdapter)?.dataset?.apply {
        if (this.isNotEmpty()) {
          // Add pin for current location
          marker = googleMap?.addMarker(options)

          // The current-location pin gets the ic_current_location icon and no tag, so tapping it
          // opens no dialog.
          if (marker != null) {
            context?.apply {
              ContextCompat.getDrawable(this, R.drawable.ic_current_location)!!.apply {
                val bitmap =
                    Bitmap.createBitmap(
                        intrinsicWidth,
                        intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                val canvas = Canvas(bitmap)
                setBounds(0, 0, canvas.width, canvas.height)
                draw(canvas)
                marker?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
              }
            }
          }
          zoomIn = true
        }
      }
    }

    // Zoom map if any pins are added to map
    if (zoomIn) {
      val bounds = latlngBoundsBuilder.build()
      try {
        // Posting delays the camera move until after layout, since newLatLngBounds with padding
        // needs the map view to have a size.
        mapView.post {
          googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, ZOOM_PADDING))
        }
      } catch (e: NullPointerException) {
        Timber.e(e, "Map Not Ready")
      }
    }
  }

  // Only markers tagged with an EnSystem open the information dialog. Returning false keeps the
  // default map behaviour for the tap.
  override fun onMarkerClick(marker: Marker): Boolean {
    if (marker.tag is EnSystem) {
      val dialog = MarkerInformationDialog()
      dialog.systemData = marker.tag as EnSystem
      dialog.syncClickListener = this
      dialog.show(childFragmentManager, MarkerInformationDialog::class.java.simpleName)
    }
    return false
  }

  // Stores the map and registers the marker listener. Pins already loaded are then drawn when the
  // activity is a MainActivity.
  override fun onMapReady(map: GoogleMap) {
    googleMap = map
    map.clear()
    googleMap?.setOnMarkerClickListener(this)

    var latLng: LatLng? = null
    // Added current location to map
    if (activity is MainActivity) {
      latLng =
          LatLng(
              (activity as MainActivity).lattitude,
              (activity as MainActivity).longitude
          )
      plotPinOnMap()
    }
  }

  override fun onViewCreated(
      view: View,
      savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)

    // Initialize the list
    rvSystemsList.apply {
      layoutManager = WrapContentLinearLayoutManager(this@SystemsListFragment.context)
      adapter =
          SystemsListAdapter(
              systems = ArrayList(),
              clickListener = SystemsListClickListener(ID_SYSTEM, listener = this@SystemsListFragment),
              buttonClickListener = object : SystemsListAdapter.SwipeActionButtonClickListener {
                override fun onActionButtonClicked(
                    system: EnSystem,
                    swipeLayout: SwipeLayout,
                    type: SystemsListAdapter.SwipeActions
                ) {
                  when (type) {
                    SystemsListAdapter.SwipeActions.NAVIGATE -> {
                      Utility.launchGoogleMap(
                          this@SystemsListFragment.context,
                          system.address?.latitude,
                          system.address?.longitude,
                          system.address?.street1 ?: ""
                      )
                    }
                    SystemsListAdapter.SwipeActions.SYNC -> {
                      // With no listener, performSync handles the result itself: a snackbar, an
                      // adapter update, or an API error.
                      performSync(system, null)
                    }
                    else -> {
                    }
                  }
                  swipeLayout.close()
                }
              }
          )
    }

    // Initialize the map
    val mapViewBundle = Bundle()
    mapView.onCreate(mapViewBundle)
    // The result arrives in onMapReady.
    mapView.getMapAsync(this)

    // Map view actions
    ibLocation.setOnClickListener(SystemsListClickListener(ID_RE_CENTER_MAP, listener = this))
    ibZoomIn.setOnClickListener(SystemsListClickListener(ID_ZOOM_IN, listener = this))
    ibZoomOut.setOnClickListener(SystemsListClickListener(ID_ZOOM_OUT, listener = this))

    // The toolbar icon reflects the stage restored in onCreate: plain for all stages, the applied
    // icon for anything else.
    when (selectedStage) {
      ALL_STAGES -> {
        tbHome.seticon_2(R.drawable.ic_filter)
      }
      else -> {
        tbHome.seticon_2(R.drawable.ic_filter_applied)
      }
    }
  }

  // Only FILTER_OPTIONS_ID with a non-null option is handled. It sets the stage, updates the icon,
  // logs analytics, saves the stage, clears the list and reloads. For example, choosing
  // "Completed" stores "5" and fetches only stage 5 systems.
  override fun onBottomOptionsSelected(
      clickId: Int,
      option: Option?,
      position: Int
  ) {
    val filter = option as FilterData?
    if (clickId == FILTER_OPTIONS_ID && filter != null) {
      selectedFilter = filter
      Timber.i("Selected filter ${filter.filterName}")
      val bundle = Bundle().apply { putString(FIREBASE_FILTER, filter.filterName) }
      AnalyticsUtil.getInstance().logEvent(context, ANALYTICS_EVENT_FILTER_TAPPED, bundle)
      // A filter name not matched here leaves selectedStage unchanged but still reloads.
      when (filter.filterName) {
        FILTER_INCOMPLETE -> {
          tbHome.seticon_2(R.drawable.ic_filter_applied)
          selectedStage = INCOMPLETE_STAGES
        }
        FILTER_COMPLETED -> {
          tbHome.seticon_2(R.drawable.ic_filter_applied)
          selectedStage = COMPLETE_STAGES
        }
        FILTER_ALL -> {
          tbHome.seticon_2(R.drawable.ic_filter)
          selectedStage = ALL_STAGES
        }
      }

      //Save the selected filter in preference
      PreferencesManager.getInstance(context)?.stages = selectedStage

      (rvSystemsList.adapter as? SystemsListAdapter)?.dataset?.clear()
      // Blank search text is sent as null rather than as an empty string.
      val value =
          if (etSearch
                  .text
                  .toString()
                  .trim()
                  .isEmpty()
          ) {
            null
          } else {
            etSearch
                .text
                .toString()
                .trim()
          }
      viewModel.getSystems(
          systemFilter = value,
          isFromLoadMore = false,
          filterStages = selectedStage
      )
    }
  }

  // In map mode the inline error is hidden, and an empty list shows a toast instead. In list mode
  // an empty list shows the no-systems message with the given icon. The icon is used only in list
  // mode.
  private fun showHideError(errorIconResId: Int) {
    if (currentView == VIEW_MAP) {
      gpErrorView.visibility = GONE
      tvInfo.visibility = GONE
      if ((rvSystemsList.adapter as SystemsListAdapter).dataset?.isEmpty() == true) {
        val error = getString(R.string.no_matching_systems)
        if (context != null && !TextUtils.isEmpty(error)) {
          try {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
          } catch (ex: Throwable) {
            ex.printStackTrace()
          }
        }
      }
    } else {
      if ((rvSystemsList.adapter as SystemsListAdapter).dataset?.isEmpty() == true) {
        gpErrorView.visibility = VISIBLE
        tvInfo.visibility = VISIBLE
        ivErrorInfo.setImageResource(errorIconResId)
        tvError.text = getString(R.string.no_systems_available)
      } else {
        gpErrorView.visibility = GONE
        tvInfo.visibility = GONE
      }
    }
  }

  // Shows or hides the search progress and the drawable at the left of the search field together.
  private fun showSearchIndicator(show: Boolean) {
    pbSearch.visibility = if (show) VISIBLE else GONE
    etSearch.showDrawableLeft(show)
  }

  /**
   * Map will be shown or hidden based on [toShowMap] value. If [toShowMap] is true, systems list
   * view will translate below with animation and map view appears from top with animation.
   * Otherwise reverse animation to be done.
   *
   * @param toShowMap Boolean value to know whether map to be shown or hidden.
   */
  private fun toggleMapVisibility(toShowMap: Boolean) {
    // Pins are re-plotted before the map animates in, so plotPinOnMap sees the map as visible and
    // fits the camera to the pins.
    if (toShowMap) {
      ibLocation.visibility = VISIBLE
      ibZoomIn.visibility = VISIBLE
      ibZoomOut.visibility = VISIBLE
      mapView?.visibility = VISIBLE
      plotPinOnMap()
      Utility.animateViews(true, mapView, swipeRefresh)
    } else {
      // Hiding runs the reverse animation and hides the three map buttons. ibLocation's visibility
      // is what the toolbar uses to decide the next toggle.
      Utility.animateViews(false, mapView, swipeRefresh)
      ibLocation.visibility = GONE
      ibZoomIn.visibility = GONE
      ibZoomOut.visibility = GONE
    }
  }

  // Debounced search: keeps a copy of the unfiltered list, then searches
  override fun run() {
    if (etSearch.text
            .toString()
            .trim()
            .isNotEmpty()
    ) {
      // The snapshot is taken only on the first search after the text was empty. Later keystrokes
      // keep the original full list rather than a filtered one.
      if (systemListData == null) {
        // The items are copied before the adapter's list is cleared, otherwise the copy would be
        // empty.
        val copyList = ArrayList((rvSystemsList.adapter as? SystemsListAdapter)?.dataset ?: ArrayList())
        (rvSystemsList.adapter as? SystemsListAdapter)?.dataset?.clear()
        rvSystemsList?.adapter?.notifyDataSetChanged()
        viewModel.systemsListData.value?.systems?.clear()
        viewModel.systemsListData.value?.systems = copyList
        // The snapshot refers to the view model's current data object, which now holds the copied
        // full list.
        systemListData = viewModel.systemsListData.value
      }
      viewModel.getSystems(
          etSearch.text
              .toString()
              .trim(),
          isFromLoadMore = false,
          filterStages = selectedStage
      )
    }
  }

  /**
   * Updates the toolbar
   */
  private fun updateNavigationBar() {
    tbHome.addHeaderTitles(getString(R.string.unknown_location))
    tbHome.setNavigationIcon(R.drawable.ic_location)
    // Option 1 toggles the map. A GONE location button means the map is hidden, so the tap shows
    // it.
    tbHome.setOption_1(
        R.drawable.ic_map,
        { toggleMapVisibility(ibLocation?.visibility == GONE) }
    )
    // Option 2 opens the filter sheet preset to the current filter. The fragment implements
    // BottomOptionsSheet.BottomOptionsSelected, whose handler checks FILTER_OPTIONS_ID.
    tbHome.setOption_2(
        if (selectedStage == ALL_STAGES) R.drawable.ic_filter else R.drawable.ic_filter_applied,
        {
          BottomOptionsSheet(FILTER_OPTIONS_ID, selectedFilter)
              .show(childFragmentManager, BottomOptionsSheet::class.java.simpleName)
        },
    )
    // Tapping the header while the search field has focus drops the focus, closes the keyboard and
    // removes the Done listener set in onActivityCreated.
    tbHome.setHeaderClickListner(
        clickListner = {
          if (MainActivity.Tab.HOME.fragment.isFragmentOnTop(this@SystemsListFragment) &&
              etSearch?.hasFocus() == true) {
            etSearch.clearFocus()
            etSearch.closeKeyBoard()
            etSearch.setOnEditorActionListener(null)
          }
        },
    )
  }

  // Click listener for the list items, the map buttons, retry and add actions
  private class SystemsListClickListener(val type: Int, val listener: SystemsListFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
      when (type) {
        ID_SYSTEM -> {
          Utility.navigateTo(view?.context, MainActivity.Tab.HOME.fragment.findNavController())
        }
        ID_REFRESH_SYSTEMS -> {
          // Retry shows the page loader and reloads with the current search text, passing an empty
          // string when the field is blank.
          listener.showLoader(true)
          listener.viewModel.getSystems(
              systemFilter = listener.etSearch
                  .text
                  .toString()
                  .trim(),
              isFromLoadMore = false,
              filterStages = listener.selectedStage
          )
        }
        ID_RE_CENTER_MAP -> {
          var latLng: LatLng? = null
          // If map has pins
          if ((listener.rvSystemsList?.adapter as? SystemsListAdapter)?.dataset?.isNotEmpty() == true) {
            listener.plotPinOnMap()
          } else {
            // Map has no pins
            // Add current location to map
            if (listener.context != null && listener.activity is MainActivity) {
              latLng =
                  LatLng(
                      (listener.activity as MainActivity).lattitude,
                      (listener.activity as MainActivity).longitude
                  )
            }

            latLng?.let {
              val cameraUpdate = CameraUpdateFactory.newLatLngZoom(it, 9f)
              listener.googleMap?.animateCamera(cameraUpdate)
            }
          }
        }
        ID_ZOOM_IN -> {
          listener.googleMap?.animateCamera(CameraUpdateFactory.zoomIn())
        }
        ID_ZOOM_OUT -> {
          listener.googleMap?.animateCamera(CameraUpdateFactory.zoomOut())
        }
        ID_ADD_SYSTEM -> {
          // Opens the site input screen through the navigation action.
          listener.navigateTo(R.id.action_systemsList_to_siteInput)
        }
      }
    }
  }

  /**
   * Performs sync operation with the provided data.
   *
   * @param system The system details to be synced.
   */
  override fun onSyncTapped(
      system: EnSystem?,
      listener: MarkerInformationDialog.OnSyncCompleteListener?
  ) {
    // Used by MarkerInformationDialog, which passes its own listener so the result goes back to
    // the dialog.
    performSync(system, listener)
  }

  /**
   * Performs sync operation with the provided data.
   *
   * @param system The system details to be synced.
   */
  private fun performSync(
      system: EnSystem?,
      listener: MarkerInformationDialog.OnSyncCompleteListener? = null
  ) {
    // Offline, only a toast is shown. Online, the sync runs in a coroutine on Dispatchers.Default,
    // and a null system id is sent as 0.
    if (NetworkUtility.isDeviceOnLine(context)) {
      CoroutineScope(Dispatchers.Default).launch {
        viewModel.commissionSystem(
            systemId = system?.systemId ?: 0,
            deviceId = DatabaseHelper.getInstance(context)?.getDevices(system?.systemId.toString())
                ?.toTypedArray() ?: emptyArray()
        ) { enSystem, errorMessage ->
          if (listener != null) {
            listener.onSyncComplete(enSystem, errorMessage)
          } else {
            if (errorMessage.isEmpty()) {
              viewModel.syncedData.value = true
              with(rvSystemsList?.adapter as? SystemsListAdapter) {
                this?.updateData(enSystem)
              }
              enSystem?.apply {
                // After a successful sync, the locally stored entries for that system are deleted
                // unless Constants.isRetryQueue is set.
                if (!Constants.isRetryQueue) {
                  DatabaseHelper.getInstance(context)?.deleteAll(enSystem.systemId.toString())
                }
              }
            } else {
              viewModel.apiError.value = errorMessage
            }
            // Only the fragment's own path sets isLoading to false, and that ends any loader shown
            // for the sync.
            viewModel.isLoading.value = false
          }
        }
      }
    } else {
      Utility.showToast(context, getString(R.string.no_internet))
    }
  }

  // On becoming visible, it posts to swipeRefresh so the refresh spinner is set after layout, then
  // reloads. syncLogs runs even when there is no view.
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser) {
      view?.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefresh)?.post {
        Timber.i("Refreshing get systems..")
        swipeRefresh?.isRefreshing = true
        viewModel.getSystems(
            systemFilter = etSearch
                .text
                .toString()
                .trim(),
            isFromLoadMore = false,
            filterStages = selectedStage
        )
      }
      DalvazaEventManager.getInstance(context)?.syncLogs()
    }
  }

  // Public so that SystemsListClickListener can show the loader on retry.
  fun showLoader(show: Boolean) {
    layoutLoader?.visibility = if (show) VISIBLE else GONE
  }

  companion object {
    /**
     * Stage lists sent to the server as comma-separated numbers. All stages are 1 to 5, incomplete
     * is 1 to 4 and complete is 5.
     */
    private const val ALL_STAGES = "1,2,3,4,5"
    private const val INCOMPLETE_STAGES = "1,2,3,4"
    private const val COMPLETE_STAGES = "5"

    /**
     * Compared with FilterData.filterName, so these must match the names of the sheet's options.
     */
    private const val FILTER_ALL = "All"
    private const val FILTER_INCOMPLETE = "Incomplete Activation"
    private const val FILTER_COMPLETED = "Completed"

    // Click id of the filter options sheet
    private const val FILTER_OPTIONS_ID = 6

    /**
     * The bundle key and event name used for the filter analytics event, and the screen name
     * logged in onActivityCreated.
     */
    private const val FIREBASE_FILTER = "filter"
    private const val ANALYTICS_EVENT_FILTER_TAPPED = "filter_tapped"
    private const val FROM_SYSTEMS_LIST = "Systems List"

    /**
     * The stage number that counts as completed when choosing pin icons.
     */
    private const val STAGE_COMPLETED = 5

    private const val VIEW_LIST = 10
    private const val VIEW_MAP = 11

    /**
     * Padding in pixels around the pins when the camera fits them.
     */
    private const val ZOOM_PADDING = 100

    // Types of SystemsListClickListener
    private const val ID_SYSTEM = 0
    private const val ID_RE_CENTER_MAP = 1
    private const val ID_ZOOM_IN = 2
    private const val ID_ZOOM_OUT = 3
    private const val ID_REFRESH_SYSTEMS = 4
    private const val ID_ADD_SYSTEM = 5
  }

}
