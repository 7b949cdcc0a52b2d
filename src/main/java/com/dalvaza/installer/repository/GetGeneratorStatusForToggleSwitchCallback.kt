package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GeneratorsStatusForToggleSwitch
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers
import timber.log.Timber

class GetGeneratorStatusForToggleSwitchCallback(
    private val generatorRepo: GeneratorRepo,
    private val context: Context
) : ApiCallback<GeneratorsStatusForToggleSwitch>() {
    override fun onSuccess(o: GeneratorsStatusForToggleSwitch?, headers: Headers) {
        val generatorStatus = o as GeneratorsStatusForToggleSwitch?
        Timber.i("fetched Generator Status from to envoy")
        // The error field is cleared first so observers do not see an old error alongside a fresh
        // mode.
        generatorRepo.generatorStatusForToggleSwitchError.value = null
        generatorRepo.generatorStatusForToggleSwitch.value = generatorStatus?.genCmd
    }

    /**
     * generatorStatusForToggleSwitchError is not set here; the failure is reported only through
     * setError.
     */
    override fun onError(code: Int, error: Any?, headers: Headers?) {
        generatorRepo.setError(context.getString(R.string.there_was_an_error_while_fetching_the_generator_mode),
            Exception(error.toString()),
            ErrorShow.TOAST,
            ErrorType.ENVOY)
    }
}
