package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.remote.ApiCallback
import okhttp3.Headers

class FetchGridProfilesCallback(
    private val zalleRioRepo: ZalleRioRepo,
    private val context: Context
) : ApiCallback<GridProfilesResponse>() {
    override fun onSuccess(o: GridProfilesResponse?, headers: Headers) {
        zalleRioRepo.profiles = o
        // Profiles must be assigned before verification, since verifyLocalProfiles reads the
        // profiles field.
        zalleRioRepo.verifyLocalProfiles(context)
        zalleRioRepo.setLoading()
    }

    override fun onError(code: Int, error: Any?, headers: Headers?) {
        // Loading is cleared before the error is shown so the dialog is not covered by a progress
        // state.
        zalleRioRepo.setLoading()
        zalleRioRepo.setError(context.getString(R.string.unknown_error),
            Exception(error.toString()),
            ErrorShow.DIALOG,
            ErrorType.ENLIGHTEN)
    }
}
