/*
 * Publishes a places search result to SystemsRepo. Success puts the list in placesData (null for a
 * null body), error puts a generic message in apiError, and both paths clear isLoading.
 */
package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.PlacesResposne
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers

class GetSystemLocationCallback(private val repo: SystemsRepo, private val context: Context, query: String?) : ApiCallback<Any>() {

    override fun onSuccess(`object`: Any?, headers: Headers) {
        val places = `object` as PlacesResposne?

        repo.placesData.value = places?.places

        repo.isLoading.value = false
    }

    override fun onError(code: Int, `object`: Any?, headers: Headers?) {
        repo.isLoading.value = false
        repo.apiError.value = context.getString(R.string.unknown_error)
    }
}
