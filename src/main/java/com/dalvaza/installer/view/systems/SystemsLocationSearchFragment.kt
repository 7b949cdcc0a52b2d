/*
 * Drives a location search screen where the user types a place, picks a search result, a recent
 * search or the device's current address, and the chosen Place goes to onPlaceSelectedListener
 * before the screen closes. Typing posts a delayed search through the view model's repository,
 * whose results come back through LiveDataObserver into setDataToAdapter, which refills the
 * dataSet list the adapter reads. Recent searches live in preferences as a JSON array of objects
 * with description and mainText keys, read in onActivityCreated and appended in
 * navigateToSystemList. onActivityCreated must assign viewModel before the observers and click
 * handlers use it.
 */
package com.dalvaza.installer.view.systems

import android.app.Application
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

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
import com.dalvaza.installer.repository.SystemsRepo
import com.dalvaza.installer.view.adapter.SystemsLocationAdapter
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.SystemsListViewModel

import java.io.IOException
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

import timber.log.Timber

class SystemsLocationSearchFragment : Fragment() {

    /**
     * Assigned in onActivityCreated; reading it earlier throws because it is lateinit.
     */
    public lateinit var viewModel: SystemsListViewModel
    /**
     * Debounces autoCompleteRunnable; onDestroyView drops any pending post.
     */
    private val handler: Handler = Handler()
    var onPlaceSelectedListener: OnPlaceSelectedListener? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity?.let {
            val application = it.application
            if (application != null) {
                viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(application).create(
                    SystemsListViewModel::class.java
                )
            }
        }
        // Observers are tied to viewLifecycleOwner so they stop when the view is destroyed, and
        // the label picks whether updates render as search results (0) or recent searches (1).
        viewModel.placesData.observe(viewLifecycleOwner, LiveDataObserver(0, this))
        viewModel.recentSearchedPlaces.observe(viewLifecycleOwner, LiveDataObserver(1, this))
        // loading the recently searched places stored in preferences
        var repo: SystemsRepo = viewModel.systemsRepo
        var placesList: ArrayList<Place> = ArrayList()
        var jsonRecent = JSONArray()
        var prefMgr: PreferencesManager? = PreferencesManager.getInstance(viewModel.getApplication<Application>())
        prefMgr?.let {
            var data = it.recentSearchedPlaces
            data?.let {
                // Each stored entry becomes a Place; for example
                // [{"description":"A","mainText":"B"}] yields one Place with description A and
                // main text B. A missing key makes getString throw.
                jsonRecent = JSONArray(data)
                if (jsonRecent.length() > 0) {
                    for (i in 0 until jsonRecent.length()) {
                        val jsonObj = jsonRecent.getJSONObject(i)
                        val structuredFormatting = StructuredFormatting(
                            jsonObj.getString("mainText")
                        )
                        val place = Place(jsonObj.getString("description"), structuredFormatting)
                        placesList.add(place)
                    }
                }
                // The list is published even when it is empty, but only when preferences hold
                // stored data.
                repo.recentSearchedPlaces.value = placesList
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_systems_location_search, container, false)
    }

    override fun onDestroyView() {
        // Drops any pending search so the runnable, which dereferences view with !!, cannot run
        // after the view is gone.
        handler.removeCallbacks(autoCompleteRunnable)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ProgressBar>(R.id.pbLocationSearch).visibility = View.GONE
        view.findViewById<RecyclerView>(R.id.rvLocation).layoutManager = LinearLayoutManager(context)
        // The adapter receives the same dataSet list that setDataToAdapter later refills in place.
        view.findViewById<RecyclerView>(R.id.rvLocation).adapter = SystemsLocationAdapter(this.dataSet, ClickDispatcher(0, this))
        view.findViewById<AppCompatEditText>(R.id.etSearch).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val searchView = view.findViewById<AppCompatImageButton>(R.id.ibClear)
                val trimmedText = s?.toString()?.trim()
                // The clear button shows only while the query has non-blank text.
                searchView.visibility = if (TextUtils.isEmpty(trimmedText)) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                val trimmedText = s?.toString()?.trim()
                // Debounce: every non-blank change cancels the pending search and reposts it 500
                // ms later, so typing a, b, c 100 ms apart triggers one search 500 ms after c.
                // Blank text posts nothing but leaves an earlier post pending.
                if (!TextUtils.isEmpty(trimmedText)) {
                    handler.removeCallbacks(autoCompleteRunnable)
                    handler.postDelayed(autoCompleteRunnable, 500)
                }
            }

        })

        view.findViewById<AppCompatImageButton>(R.id.ibBack).setOnClickListener(ClickDispatcher(1, this))

        view.findViewById<AppCompatImageButton>(R.id.ibClear).setOnClickListener(ClickDispatcher(2, this))

        //getting Current Location for the lat and lng
        var listAddresses: List<Address> = emptyList()
        var errorMessage = ""
        val activity = getActivity()
        // The current address lookup runs only when hosted by MainActivity; missing coordinates
        // fall back to 0.0 and at most one address is requested.
        if (activity is MainActivity) {
            val lat: Double? = (activity as MainActivity).getLattitude()

            val lng: Double? = (activity as MainActivity).getLongitude()
            val geocoder = Geocoder(context, Locale.getDefault())
            try {
                listAddresses = geocoder.getFromLocation(
                    lat ?: 0.0, lng ?: 0.0, 1)
            } catch (ioException: IOException) {
                // A service failure keeps its message, so the block below skips the
                // unknown-location text but still shows this message as a toast.
                errorMessage = getString(R.string.service_not_available)
                Timber.i("$errorMessage $ioException")
            } catch (illegalArgumentException: IllegalArgumentException) {
                Timber.i("$errorMessage. Latitude = $lat, Longitude =  $lng")
            }
            if (listAddresses.isEmpty()) {
                // Only when no error message was set does an empty result mean the address is
                // unknown; then the label reads unknown location and the toast says no address was
                // found.
                if (errorMessage.isEmpty()) {
                    errorMessage = getString(R.string.no_address_found)
                    view.findViewById<AppCompatTextView>(R.id.tvAddress).text = getString(R.string.unknown_location)
                    Timber.i(errorMessage)
                }
                context?.let {
                    try {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(it, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            } else {
                val address = listAddresses[0]
                // Shows the locality and admin area joined by a comma, e.g. locality X and admin
                // area Y display as "X, Y".
                view.findViewById<AppCompatTextView>(R.id.tvAddress).text =
                    String.format("%s, %s", address.locality, address.adminArea)
            }
        }
        // selecting the current location address
        view.findViewById<RelativeLayout>(R.id.rlCurrentLocation).setOnClickListener(ClickDispatcher(3, this))
    }

    /**
     * Runs one search for the trimmed query through the repository and shows the progress bar,
     * which LiveDataObserver hides when results arrive. The text is checked again because the
     * field may have been cleared during the delay.
     */
    private val autoCompleteRunnable: Runnable = object : Runnable {
        override fun run() {
            if (view!!.findViewById<AppCompatEditText>(R.id.etSearch).text.toString().trim().length > 0) {
                viewModel.systemsRepo.getSystemLocation(
                    viewModel.getApplication<Application>(),
                    view!!.findViewById<AppCompatEditText>(R.id.etSearch).text.toString().trim()
                )
                val progressBar = view?.findViewById<ProgressBar>(R.id.pbLocationSearch)
                progressBar?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Owned by the fragment and shared with the adapter; setDataToAdapter replaces its contents
     * rather than the list itself.
     */
    private val dataSet: ArrayList<Place> = ArrayList<Place>()
    /**
     * Copies places into dataSet and redraws the list, with isRecentSearch telling the adapter
     * which kind of rows these are; the label shows only for a non-empty list. A null list leaves
     * dataSet as it was and just hides the label.
     */
    fun setDataToAdapter(places: List<Place>?, isRecentSearch: Boolean) {
        places?.let {
            dataSet.clear()
            dataSet.addAll(it)
            var labelTextView: AppCompatTextView? = view?.findViewById(R.id.tvSearchLabel)
            labelTextView?.visibility = if (this.dataSet.isNotEmpty())
                View.VISIBLE else View.GONE
            labelTextView = view?.findViewById(R.id.tvSearchLabel)
            labelTextView?.setText(getString(R.string.search_results))
            val rvSearchResult = view?.findViewById<RecyclerView>(R.id.rvLocation)
            (rvSearchResult?.adapter as SystemsLocationAdapter).apply {
                this.places = dataSet
                this.isRecentSearch = isRecentSearch
                notifyDataSetChanged()
            }
        } ?: run {
            var labelTextView: AppCompatTextView? = view?.findViewById(R.id.tvSearchLabel)
            labelTextView?.visibility = View.GONE
        }
    }

    /**
     * Reports the place to onPlaceSelectedListener, hides the keyboard, stores the place as a
     * recent search when isFromSearch is true, then closes the screen through the activity's back
     * handling.
     */
    fun navigateToSystemList(place: Place, isFromSearch: Boolean = true) {
        onPlaceSelectedListener?.onPlaceSelected(place)

        val searchView = view?.findViewById<AppCompatEditText>(R.id.etSearch)
        val inputMethodManager = searchView?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.hideSoftInputFromWindow(searchView?.windowToken, 0)
        if (isFromSearch) {
            // At first making json object of selected location
            val location: JSONObject = JSONObject()
            location.put("description", place.description)
            location.put("mainText", place.structuredFormatting.mainText)
            var jsonRecent = JSONArray()
            var prefMgr: PreferencesManager? = PreferencesManager.getInstance(context)
            val data = prefMgr?.recentSearchedPlaces
            if (data != null) {
                jsonRecent = JSONArray(data)
                var isChecked = false
                // A place counts as already stored when both description and mainText match an
                // entry; only new places are appended to the end of the array.
                for (i in 0 until jsonRecent.length()) {
                    var array = jsonRecent.getJSONObject(i)
                    if (place.description == array.getString("description") && place.structuredFormatting.mainText == array.getString("mainText")) {
                        isChecked = true
                    }
                }
                if (!isChecked) {
                    jsonRecent.put(location)
                }
            } else {
                // With nothing stored yet, the array starts with just this place.
                jsonRecent.put(location)
            }
            var pref = PreferencesManager.getInstance(context)
            // The whole array is serialized back to preferences.
            pref?.setRecentPlacesData(jsonRecent.toString())
        }
        activity?.onBackPressed()
    }

}
