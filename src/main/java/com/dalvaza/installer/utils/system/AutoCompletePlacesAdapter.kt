/*
 * Backs an address autocomplete dropdown with Google Places predictions. The Filter asks
 * AutoFillPlacesUtil for suggestions on a worker thread, and publishResults copies them into
 * resultList, which getView then binds row by row. Clicking a row fetches that place's address
 * components, splits them into street, city, postal code, state and country, and passes them to
 * onPlaceClickListener. Once a place is handled, isClicked makes the next filter pass return
 * nothing, so the dropdown empties instead of searching again. resultList is written only in
 * publishResults and is read by getCount, getItem and getView.
 */
package com.dalvaza.installer.utils.system

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import timber.log.Timber

@Suppress("DEPRECATION")
class AutoCompletePlacesAdapter(
    context: Context, private val resource: Int, val autoFillPlacesUtil: AutoFillPlacesUtil?,
    private val onPlaceClickListener: OnPlaceClickListener
) : ArrayAdapter<AutocompletePrediction?>(context, resource), Filterable {
    /**
     * The rows the dropdown shows. publishResults clears and refills this same list object, and
     * nothing else modifies it.
     */
    private var resultList: ArrayList<AutocompletePrediction> = arrayListOf()

    // Set when a place was picked so the following filter pass is skipped
    private var isClicked = false

    override fun getCount(): Int {
        return if (resultList.isNotEmpty()) resultList.size else 0
    }


    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var viewHolder: ViewHolder?
        val view = if (convertView == null) {
            viewHolder = ViewHolder()
            val inflatedView = LayoutInflater.from(context).inflate(resource, parent, false)
            viewHolder.description = inflatedView.findViewById<View>(2131298862) as AppCompatTextView
            inflatedView.tag = viewHolder
            inflatedView
        } else {
            viewHolder = convertView.tag as ViewHolder
            convertView
        }
        // Only the first row shows the direction arrow. The else branch must hide it explicitly,
        // because a recycled row that was once at position 0 would otherwise keep it visible.
        if (position == 0) {
            val directionArrowId = view.findViewById<AppCompatImageView>(R.id.directionArrow)
            directionArrowId.visibility = View.VISIBLE
        } else {
            val directionArrowId = view.findViewById<AppCompatImageView>(R.id.directionArrow)
            directionArrowId.visibility = View.GONE
        }
        bindView(view, viewHolder, resultList, position)
        return view
    }

    private fun bindView(
        view: View?, viewHolder: ViewHolder,
        place: ArrayList<AutocompletePrediction>?, position: Int
    ) {

        // A row bound after the list has shrunk is left untouched and gets no click listener. For
        // example, position 3 with 2 results returns here.
        if (place.isNullOrEmpty() || place.size <= position)
            return
        if (viewHolder.description != null)
            viewHolder.description?.text = place[position].getFullText(null)
        // The listener keeps a reference to resultList itself, so at click time it reads whatever
        // prediction currently sits at this index.
        view?.setOnClickListener {
            val placeId = place[position].placeId
            Timber.d("Place id clicked")
            // handlePlaceFetched reads only the address components and attributions from the
            // response.
            val placeFields = listOf(
                Place.Field.ID,
                Place.Field.LAT_LNG,
                Place.Field.ADDRESS_COMPONENTS
            )
            val fetchPlaceRequest = FetchPlaceRequest.newInstance(placeId, placeFields)
            // If autoFillPlacesUtil is null, the click does nothing. The fetch is asynchronous,
            // and exactly one of the two listeners below runs later.
            val placeResponse = autoFillPlacesUtil?.placesClient?.fetchPlace(fetchPlaceRequest)
            placeResponse?.addOnSuccessListener {
                handlePlaceFetched(this@AutoCompletePlacesAdapter, view, it)
            }?.addOnFailureListener {
                handlePlaceFetchError(it)
            }
        }
    }

    override fun getItem(position: Int): AutocompletePrediction? {
        return if (resultList.isEmpty()) null else resultList[position]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Filter runs this on a worker thread, which is why the blocking getPlaceSuggestions
             * call is allowed here. The local resultList shadows the adapter's field.
             */
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                val resultList: ArrayList<AutocompletePrediction> = ArrayList()
                // A null constraint or a pending isClicked returns empty FilterResults with count
                // 0. Clearing the flag means only a single pass is skipped.
                if (constraint != null && !isClicked) {
                    val placesList = autoFillPlacesUtil?.getPlaceSuggestions(
                        constraint.toString(),
                        autoFillPlacesUtil.country
                    )
                    placesList?.let { resultList.addAll(it) }
                    filterResults.values = resultList
                    filterResults.count = resultList.size

                } else {
                    isClicked = false
                }
                return filterResults
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                resultList.clear()
                if (results != null && results.count > 0) {
                    resultList.addAll(results.values as ArrayList<AutocompletePrediction>)
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }
        }
    }

    /**
     * Caches the row's description view so that rebinding a recycled row skips the findViewById
     * lookup.
     */
    class ViewHolder {
        var description: TextView? = null
    }

    private fun handlePlaceFetched(
        adapter: AutoCompletePlacesAdapter,
        view: View,
        response: FetchPlaceResponse
    ) {
        var streetNumber: String? = null
        var street: String? = null
        var city: String? = null
        var postalCode: String? = null
        var state: String? = null
        var country: String? = null
        val place = response.place

        // Each component fills only the first branch its types match, in this order. A later
        // component of the same type overwrites the earlier one. For example, types [locality,
        // political] set city.
        place.addressComponents
            ?.asList()
            ?.forEach {
                when {

                    it.types.contains("street_number") -> {
                        streetNumber = it.name
                    }
                    it.types.contains("route") -> {
                        street = it.name
                    }
                    it.types.contains("locality") -> {
                        city = it.name
                    }
                    // State and country take the abbreviated short name, while the other fields
                    // take the full name.
                    it.types.contains("administrative_area_level_1") -> {
                        state = it.shortName

                    }
                    it.types.contains("country") -> {
                        country = it.shortName
                    }
                    it.types.contains("postal_code") -> {
                        postalCode = it.name
                    }
                }
            }
        // The flag is set only after a successful fetch. A failed fetch leaves filtering active.
        adapter.isClicked = true
        var attributionList = place.attributions
        var attributions: String? = null
        // The attributions are flattened with List.toString into one bracketed, comma-separated
        // string. The value stays null when there are none.
        if (!attributionList.isNullOrEmpty() && attributionList.size > 0) {
            attributions = attributionList.toString()
        }

        // The number is joined with a space, so "12" and "Main St" become "12 Main St". Without a
        // number, street passes through unchanged and the user is shown a toast.
        if (streetNumber != null) {
            street = "$streetNumber $street"
        } else {
            Timber.i("Street Number not found for this place")
            Utility.showToast(
                view.context,
                view.context.getString(R.string.street_number_not_found)
            )
        }

        // Any of these values may be null when the place lacks the matching component.
        adapter.onPlaceClickListener.onPlaceClicked(
            street,
            city,
            postalCode,
            state,
            country,
            attributions
        )
    }

    /**
     * Only ApiException failures are logged. Any other exception is ignored.
     */
    private fun handlePlaceFetchError(exception: Exception) {
        if (exception is ApiException) {
            val exception: ApiException = exception
            Timber.e("Place not found: " + exception.message)
        }
    }

}
