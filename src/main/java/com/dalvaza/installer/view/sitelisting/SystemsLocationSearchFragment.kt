/*
 * Shows a location search screen that debounces typed text into view-model searches, lists results
 * or recent places in a RecyclerView, and shows the device's current address from the host
 * activity's coordinates. Typing schedules a search on the main-thread handler, and the view
 * model's LiveData pushes results back through setDataToAdapter into the shared dataSet. Picking a
 * row, or the current-location row, notifies the listener, may record the place as recent in
 * preferences, then pops the screen. The view model is only assigned in onActivityCreated, so the
 * observers and the clear button depend on that step having run.
 */
package com.dalvaza.installer.view.sitelisting

import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Place
import com.dalvaza.installer.model.data.StructuredFormatting
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.home.MainActivity
import java.io.IOException
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

/**
 *  Fragment that lets the user search for a location or pick the current one,
 *  and keeps a list of recently selected places.
 */
class SystemsLocationSearchFragment : Fragment() {
    /**
     * Null until set through newInstance or the setter; navigateToSystemList then skips the
     * callback but still records the place and goes back.
     */
    private var onPlaceSelectedListener: OnPlaceSelectedListener? = null

    /**
     * Bound to the main looper so it can run the debounced search and also carry the geocoder
     * result from the worker thread back to the UI.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var viewModel: SystemsListViewModel

    // Runs the location search for the typed text once typing has paused
    private val autoCompleteRunnable = Runnable {
        // The text is read when the runnable fires, not when it is posted, so the search always
        // uses the latest input; whitespace-only text is checked again here and ignored.
        val etSearch = requireView().findViewById<AppCompatEditText>(R.id.etSearch)
        if (etSearch.text.toString().trim().isNotEmpty()) {
            viewModel.getSystemLocation(etSearch.text.toString())
            requireView().findViewById<ProgressBar>(R.id.pbLocationSearch).visibility = View.VISIBLE
        }
    }
    /**
     * One list is shared with the adapter and is cleared and refilled in place by
     * setDataToAdapter.
     */
    private val dataSet = ArrayList<Place>()

    companion object {
        fun newInstance(onPlaceSelectedListener: OnPlaceSelectedListener) = SystemsLocationSearchFragment().apply {
            setOnPlaceSelectedListener(onPlaceSelectedListener)
        }
    }

    fun setOnPlaceSelectedListener(onPlaceSelectedListener: OnPlaceSelectedListener?) {
        this.onPlaceSelectedListener = onPlaceSelectedListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_systems_location_search, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ProgressBar>(R.id.pbLocationSearch).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.rvLocation).layoutManager = LinearLayoutManager(context)
        // The adapter hands back a clicked view whose tag is expected to hold its Place; any other
        // tag is ignored.
        view.findViewById<RecyclerView>(R.id.rvLocation).adapter = SystemsLocationAdapter(dataSet) {
            if (it?.tag is Place) {
                navigateToSystemList(it.tag as Place)
            }
        }
        view.findViewById<AppCompatEditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            // Each non-blank change cancels the pending search and posts a new one, so typing "a"
            // and then "ab" within half a second runs a single search for "ab".
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                val trimmedStr = p0?.toString()?.trim()
                if (!TextUtils.isEmpty(trimmedStr)) {
                    handler.removeCallbacks(autoCompleteRunnable)
                    handler.postDelayed(autoCompleteRunnable, Constants.TimeConstants.HALF_SECOND)
                }
            }

            override fun afterTextChanged(p0: Editable?) {
                val trimmedStr = p0?.toString()?.trim()
                // The clear button is shown only while the trimmed text is non-empty.
                requireView().findViewById<AppCompatImageButton>(R.id.ibClear).visibility = when (TextUtils.isEmpty(trimmedStr)) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }
            }
        })

        view.findViewById<AppCompatImageButton>(R.id.ibBack).setOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<AppCompatImageButton>(R.id.ibClear).setOnClickListener {
            requireView().findViewById<AppCompatEditText>(R.id.etSearch).setText("")
            // Clearing the field brings back the recent list and passes true so the adapter treats
            // the rows as recents.
            setDataToAdapter(viewModel.recentSearchedPlaces.value, true)
        }
        (activity as? MainActivity)?.let {
            // Reverse-geocodes the coordinates held by the host activity; nothing is looked up if
            // the host is not a MainActivity.
            fetchAddressFromLatLng(it.latitude, it.longitude)
        }
        requireView().findViewById<RelativeLayout>(R.id.rlCurrentLocation).setOnClickListener {
            // Builds a Place with no description and the displayed address as its main text, and
            // passes false so it is not saved as a recent place.
            val address = Place(
                null, StructuredFormatting(
                    requireView().findViewById<AppCompatTextView>(
                        R.id.tvAddress
                    ).text.toString()
                )
            )
            navigateToSystemList(address, false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.application?.let {
            // The view model must exist before the observers below are attached and before the
            // search runnable or clear button call it.
            viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(it)
                .create(SystemsListViewModel::class.java)
        }
        // Both observers hide the spinner; search results are shown as normal rows, while recents
        // are passed with the recent flag.
        viewModel.placesData.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.pbLocationSearch).visibility = View.GONE
            setDataToAdapter(it)
        }

        viewModel.recentSearchedPlaces.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.pbLocationSearch).visibility = View.GONE
            setDataToAdapter(it, true)
        }

        // Results come back through the recentSearchedPlaces observer, not from this call.
        viewModel.getRecentSearchedPlaces()
    }

    override fun onDestroyView() {
        // Dropping the pending search keeps the runnable from calling requireView after the view
        // is gone.
        handler.removeCallbacks(autoCompleteRunnable)
        super.onDestroyView()
    }

    /**
     * A null list hides the label and leaves the rows unchanged, while an empty list clears the
     * rows and hides the label. The label text is set to search_results even for recents.
     */
    private fun setDataToAdapter(places: List<Place>?, isRecentSearch: Boolean = false) {
        if (places == null) {
            requireView().findViewById<AppCompatTextView>(R.id.tvSearchLabel).visibility = View.GONE
            return
        }
        dataSet.clear()
        dataSet.addAll(places)
        requireView().findViewById<AppCompatTextView>(R.id.tvSearchLabel).visibility = when (dataSet.isNullOrEmpty()) {
            true -> View.GONE
            false -> View.VISIBLE
        }
        requireView().findViewById<AppCompatTextView>(R.id.tvSearchLabel).text = getString(R.string.search_results)
        val adapter = requireView().findViewById<RecyclerView>(R.id.rvLocation).adapter as SystemsLocationAdapter
        adapter.updateDataSet(dataSet, isRecentSearch)
    }

    /**
     * The order of steps is notify the listener, hide the keyboard, optionally save the place,
     * then go back.
     */
    private fun navigateToSystemList(place: Place, isAddToRecentSearch: Boolean = true) {
        onPlaceSelectedListener?.onPlaceSelected(place)
        Utility.hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.etSearch))
        if (isAddToRecentSearch) {
            // Reads the stored JSON array and appends the place only if no entry has the same
            // description and mainText. For example, with [{"description":"A","mainText":"B"}]
            // stored, choosing A/B saves nothing new, while choosing A/C adds a second entry.
            var recentPlace = JSONArray()
            val jobj = JSONObject()
            jobj.put("description", place.description)
            jobj.put("mainText", place.structuredFormatting?.mainText)
            var recentSearchedPlaces: JSONArray? = null
            if (PreferencesManager.getInstance(context) != null && PreferencesManager.getInstance(context)?.recentSearchedPlaces != null) {
                recentSearchedPlaces = JSONArray(PreferencesManager.getInstance(context)?.recentSearchedPlaces)
                // recentPlace points to the parsed array, so the write after the branch saves the
                // updated stored list.
                recentPlace = recentSearchedPlaces

                val length = recentSearchedPlaces.length()
                var isAvailable = false

                for (i in 0 until length) {
                    val jsonObject = recentSearchedPlaces.getJSONObject(i)
                    if (place.description == jsonObject.getString("description")) {
                        if (place.structuredFormatting?.mainText == jsonObject.getString("mainText")) {
                            isAvailable = true
                        }
                    }
                }
                if (!isAvailable) {
                    recentSearchedPlaces.put(jobj)
                }
            } else {
                recentSearchedPlaces = recentPlace
                recentSearchedPlaces.put(jobj)
            }
            PreferencesManager.getInstance(context)?.setRecentPlacesData(recentPlace.toString())
        }
        activity?.onBackPressed()
    }

    /**
     * Method for provide locality and  admin area user provided latitude and longitude.
     * */
    private fun fetchAddressFromLatLng(latitude: Double?, longitude: Double?) {
        // These are captured by the worker thread and read afterwards in the block posted to the
        // main thread.
        var errorMessage = ""
        var address = emptyList<Address>()

        val geocoder = context?.let { Geocoder(it, Locale.getDefault()) }
        val serviceNotAvailable = getString(R.string.service_not_available)

        Thread {
            try {
                // A null coordinate becomes 0.0. At most one address is requested, and the
                // blocking lookup runs off the main thread.
                address = geocoder?.getFromLocation(latitude ?: 0.0, longitude ?: 0.0, 1) ?: emptyList()

            } catch (ioException: IOException) {
                errorMessage = serviceNotAvailable
                Timber.i("$errorMessage $ioException")
            } catch (illegalArgumentException: IllegalArgumentException) {
                //Do nothing
            }

            handler.post {
                // The fragment may have lost its view while the lookup ran, so the UI update is
                // skipped.
                if (view == null) return@post
                // If an IOException set the message, only that toast is shown. Otherwise the
                // address label becomes unknown_location and the toast shows no_address_found.
                if (address.isEmpty()) {
                    if (errorMessage.isEmpty()) {
                        errorMessage = getString(R.string.no_address_found)
                        requireView().findViewById<AppCompatTextView>(R.id.tvAddress).text = getString(R.string.unknown_location)
                        Timber.i("$errorMessage")
                    }
                    Utility.showToast(context, errorMessage)
                } else {
                    // Only the first match is used. For example, locality "Springfield" and admin
                    // area "Illinois" are shown as "Springfield, Illinois".
                    val fetchAddress = address[0]
                    requireView().findViewById<AppCompatTextView>(R.id.tvAddress).text =
                        String.format("%s, %s",
                            /* If there's a locality, this will be the town */
                            fetchAddress.locality,
                            fetchAddress.adminArea)
                }
            }
        }.start()
    }
}
