package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GeneratorsStatus
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class GetGeneratorStatusCallback(
    private val generatorRepo: GeneratorRepo,
    private val context: Context
) : ApiCallback<GeneratorsStatus>() {
    /**
     * Publishes the status text; a null response posts a null status.
     */
    override fun onSuccess(o: GeneratorsStatus?, headers: Headers) {
        val generatorStatus = o as GeneratorsStatus?
        Timber.i("fetched Generator Status from to envoy")
        generatorRepo.generatorStatus.value = generatorStatus?.status
    }

    /**
     * On failure generatorStatus is left as it was and generatorStatusError is not set; the error
     * goes out through setError as a toast.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        generatorRepo.setError(context.getString(R.string.there_was_an_error_while_fetching_the_generator_status),
            Exception(error.toString()),
            ErrorShow.TOAST,
            ErrorType.ENVOY)
    }
}
