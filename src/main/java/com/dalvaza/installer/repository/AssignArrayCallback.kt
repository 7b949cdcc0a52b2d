package com.dalvaza.installer.repository

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.devices.EnArray
import com.dalvaza.installer.model.data.devices.EnArray as Array
import com.dalvaza.installer.model.data.ErrorShow
import com.dalvaza.installer.model.data.ErrorType
import com.dalvaza.installer.model.remote.ApiCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody

/**
 * Callback class for handling array assignment API responses.
 *
 * This class processes the responses from API calls that assign an array to an envoy,
 * handling both success and error scenarios. It manages UI updates and local database
 * synchronization based on the API response.
 *
 * @property microInverterAndArrayRepo Repository for data management and persistence
 * @property isAuto Flag indicating if this is an automatic assignment operation
 * @property context Android context for accessing resources and database
 * @property arrayId ID of the array being updated
 * @property envoySerialNumber Serial number of the associated envoy
 * @property currentArray The array object being modified
 * @property systemId System ID for the array
 */
class AssignArrayCallback(
    private val microInverterAndArrayRepo: MicroInverterAndArrayRepo,
    private val isAuto: Boolean,
    private val context: Context,
    private val arrayId: Int,
    private val envoySerialNumber: String,
    private val currentArray: Array,
    private val systemId: Long
) : ApiCallback<EnArray?>() {

    /**
     * Handles error responses from the API.
     *
     * Updates the UI with error information if not in automatic mode and
     * ensures local data is updated even when the API call fails.
     *
     * @param code HTTP error code
     * @param errorBody Error response body
     * @param headers Response headers
     */
    override fun onError(code: Int, errorBody: Any?, headers: Headers?) {
        // Automatic assignments raise no loading change or toast, so background runs stay silent
        // to the user.
        if (!isAuto) {
            microInverterAndArrayRepo.setLoading()
            // The exception text is only diagnostic; the user sees the generic unknown_error
            // string.
            microInverterAndArrayRepo.setError(
                context.getString(R.string.unknown_error),
                java.lang.Exception("Base File upgrade failed: $errorBody"),
                ErrorShow.TOAST,
                ErrorType.ENVOY
            )
        }
        
        // Even on error, save the assignment locally
        CoroutineScope(Dispatchers.IO).launch {
            // Passing false marks the row updatedOffline = true, keeping the envoy assignment
            // locally even though the server rejected or missed it.
            microInverterAndArrayRepo.saveArrayAssignmentLocally(context,arrayId,false,envoySerialNumber,currentArray,systemId)
        }

    }

    /**
     * Handles successful responses from the API.
     *
     * Updates the UI if not in automatic mode and ensures the local database
     * is updated with the new array-envoy association.
     *
     * @param response Response body
     * @param headers Response headers
     */
    override fun onSuccess(response: EnArray??, headers: Headers) {
        // The body is never read; success alone is treated as proof the assignment
        // reached the cloud.
        if (!isAuto) {
            microInverterAndArrayRepo.setLoading()
        }
        // Save the array assignment to local database
        CoroutineScope(Dispatchers.IO).launch {
            // Passing true stores updatedOffline = false for this array.
            microInverterAndArrayRepo.saveArrayAssignmentLocally(context,arrayId,true,envoySerialNumber,currentArray,systemId)
        }
    }
}
