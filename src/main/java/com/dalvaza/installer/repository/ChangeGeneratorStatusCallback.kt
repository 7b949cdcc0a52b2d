package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * Sends the result of a generator mode change; buttonStatus is the toggle state given back on
 * failure so the UI can restore it.
 */
class ChangeGeneratorStatusCallback(
    val generatorRepo: GeneratorRepo,
    private val context: Context,
    private val buttonStatus: Pair<String, Boolean>
) : ApiCallback<ResponseBody>() {
    override fun onSuccess(o: ResponseBody?, headers: Headers) {
        // The response body is cast but not read; success is only logged.
        val responseBody = o as ResponseBody?
        Timber.i("Generator Status mode updated")
        generatorRepo.loading.value = null
    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        generatorRepo.setError(context.getString(R.string.there_was_an_error_while_changing_the_generator_mode),
            Exception(error.toString()),
            ErrorShow.TOAST,
            ErrorType.ENVOY)

        generatorRepo.loading.value = null
        // Posted after the error and loading reset so the observer receives the toggle state that
        // was requested.
        generatorRepo.generatorStatusChangingError.value = buttonStatus
    }
}
