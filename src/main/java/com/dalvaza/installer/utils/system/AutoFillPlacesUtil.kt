/*
 * Wraps the Google Places SDK to turn typed text into address predictions restricted to one
 * country. init must run first: it initializes the SDK with the app's API key and creates
 * placesClient and geoCoder, and reading either before a successful init throws because both are
 * lateinit. getPlaceSuggestions blocks its caller for up to 60 seconds while waiting on the
 * prediction request. It returns an empty list on failure or timeout, and it must run off the main
 * thread, such as inside a Filter, because Tasks.await rejects the main thread. country defaults
 * to "US" and changes only through setCountryCode.
 */
package com.dalvaza.installer.utils.system

import android.content.Context
import android.location.Geocoder
import com.dalvaza.installer.utils.Utility
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import timber.log.Timber
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Utility class for Google places API
 */
class AutoFillPlacesUtil(private val context: WeakReference<Context>?) {

    lateinit var placesClient: PlacesClient
    lateinit var geoCoder: Geocoder
    /**
     * getPlaceSuggestions does not read this property itself. Callers pass it in, as the adapter
     * does.
     */
    var country = "US"
        private set


    fun getPlaceSuggestions(
        queryText: String,
        country: String
    ): ArrayList<AutocompletePrediction> {
        // Every call starts a new session token.
        val token = AutocompleteSessionToken.newInstance()
        val placeList: ArrayList<AutocompletePrediction> = ArrayList()
        // filled records that the post-await block has taken over. The listener checks it under
        // the lock, so a late callback cannot add to a list that has already been returned.
        var filled = false

        val request =
            FindAutocompletePredictionsRequest.builder()
                .setCountry(country)
                .setTypeFilter(TypeFilter.ADDRESS)
                .setSessionToken(token)
                .setQuery(queryText)
                .build()

        // This success listener runs on the main thread. It may finish before or after the
        // post-await block below, and the shared lock on placeList keeps the two from
        // interleaving.
        val task = placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener {
                synchronized(placeList) {
                    if (!filled)
                        handleSuggestionsResult(
                            placeList,
                            it
                        )
                }
            }
            .addOnFailureListener {
                handleSuggestionsError(it)
        }
        // Failure, interruption and timeout are only logged. Execution falls through with
        // task.isSuccessful false, so the list is returned empty.
        try {
            Tasks.await(task, 60, TimeUnit.SECONDS)
        } catch (e: ExecutionException) {
            Timber.e("Exception : ${e.localizedMessage}")
        } catch (e: InterruptedException) {
            Timber.e("Exception : ${e.localizedMessage}")
        } catch (e: TimeoutException) {
            Timber.e("Exception : ${e.localizedMessage}")
        }

        synchronized(placeList) {
            if (task.isSuccessful) {
                // Clearing drops anything the listener added first, so each prediction appears
                // once whichever side runs first.
                placeList.clear()
                val suggestionsList = task.result
                if (suggestionsList != null)
                    placeList.addAll(suggestionsList.autocompletePredictions)
            }
            filled = true
        }
        return placeList
    }

    fun init() {
        // A null or cleared context makes init do nothing, which leaves both lateinit fields
        // unset.
        context?.get()?.let { context ->
            if (!Places.isInitialized())
                Places.initialize(
                    context.applicationContext,
                    Utility.getAppEnvironment().googleApiKey
                )
            placesClient = Places.createClient(context)
            geoCoder = Geocoder(context, Locale.getDefault())
        }
    }

    /***
     * Sets the country code used to restrict suggestions
     */
    fun setCountryCode(newCountryCode: String) {
        country = newCountryCode
    }

    companion object {

        private fun handleSuggestionsResult(
            placeList: ArrayList<AutocompletePrediction>,
            response: FindAutocompletePredictionsResponse
        ) {
            try {
                // Copies the predictions in response order. Any exception is logged, and the items
                // already copied stay in the list.
                for (i in response.autocompletePredictions) {
                    placeList.add(i)
                }
            } catch (e: Exception) {
                Timber.e("Exception : ${e.message}")
            }
        }


        private fun handleSuggestionsError(exception: Exception) {
            // Only ApiException failures are logged. Other exceptions are ignored.
            if (exception is ApiException) {
                Timber.e(exception)
            }
        }
    }
}
