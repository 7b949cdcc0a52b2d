/*
 * Keeps the locally stored Entrez JWT tokens current. checkExpiryForAllTokens walks every stored
 * token, deletes the ones JWTUtil marks removable, refetches expired ones and makes sure an
 * "un-commissioned" token exists. fetchToken requests a token for one serial number only when the
 * device is online, and on success stores the response body if it parses as a JWT. isTokenExpired
 * answers from the database alone and reports expired whenever it cannot be sure. fetchToken only
 * enqueues its request, so a check can return before any new token is saved.
 */
package com.dalvaza.installer.utils.service

import android.content.Context
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.EntrezAuthApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.JWTUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Headers
import okhttp3.ResponseBody
import timber.log.Timber

object EntrezTokenManager {

    /**
     * A null context skips the whole check, including the un-commissioned fetch.
     */
    suspend fun checkExpiryForAllTokens(context: Context?) {
        if (context == null) return

        val databaseHelper = DatabaseHelper.getInstance(context)

        val tokens = databaseHelper.entrezDao().getAllTokens()
        Timber.d("Entrez Tokens size : ${tokens.size}")
        // With no stored tokens the un-commissioned token is fetched straight away before
        // returning.
        if (tokens.isEmpty()) {
            Timber.d("No tokens stored.. fetch un-commissioned token..")
            fetchToken(context, "un-commissioned")
            return
        }

        // Set by any token kept in the loop with the "un-commissioned" serial, even an expired
        // one, since that one is refetched inside the loop.
        var hasUnCommissionedToken = false

        for (token in tokens) {
            if (JWTUtil.canDeleteTokenFromDatabase(token)) { //Remove old tokens from the database
                Timber.d("Delete Old tokens from database..")
                // The serial number is asserted non-null here. A deleted token never sets
                // hasUnCommissionedToken, so deleting the un-commissioned token leads to a refetch
                // after the loop.
                databaseHelper.entrezDao().deleteTokenWithSerialNumber(token.serialNumber!!)
            } else {
                val isTokenExpired = JWTUtil.checkEntrezTokenExpiry(token.token)
                if (token.serialNumber == "un-commissioned")
                    hasUnCommissionedToken = true
                if (isTokenExpired) {
                    Timber.d("Token has expired")
                    // Each expired token enqueues its own request, so the replacement arrives
                    // later, if at all.
                    fetchToken(context, token.serialNumber)
                }
            }
        }

        //If no un-commissioned token is kept in the local database
        //then fetch the token
        if (!hasUnCommissionedToken) {
            Timber.d("Uncommissioned token was not present.. fetch token..")
            fetchToken(context, "un-commissioned")
        }
    }

    /**
     * Does nothing when the context is null or the device is offline. Errors are only logged, so a
     * failed fetch is retried only by a later check.
     */
    fun fetchToken(context: Context?, serialNumber: String) {
        if (context != null && NetworkUtility.isDeviceOnLine(context)) {
            val params: HashMap<String, String> = HashMap()
            params["serial_num"] = serialNumber
            EntrezAuthApiClientHelper.getInstance(context)?.getTokens(params)?.enqueue(object :
                ApiCallback<ResponseBody>() {
                override fun onSuccess(response: ResponseBody?, headers: Headers) {
                    Timber.i("Successfully fetched token for SN : $serialNumber")
                    // A new scope on the IO dispatcher reads the body and writes the database off
                    // the callback thread. A null body or one JWTUtil rejects is dropped without
                    // saving.
                    CoroutineScope(Dispatchers.IO).launch{
                        val databaseHelper: DatabaseHelper = DatabaseHelper.getInstance(context)
                        val token = response?.string()
                        if (token != null && JWTUtil.isValidJWTToken(token)) {
                            DatabaseUtil().addEntrezTokenToDatabase(
                                databaseHelper,
                                serialNumber,
                                token
                            )
                        }
                    }
                }

                override fun onError(code: Int, response: Any?, headers: Headers?) {
                    Timber.i("Error in fetching Token")
                }
            })
        }
    }

    /**
     * Any stored row that is expired makes the result true. For example, two rows with one expired
     * give true, no rows give true, and only all-valid rows give false.
     */
    fun isTokenExpired(context: Context?, envoySerialNumber: String?): Boolean {
        if (context == null || envoySerialNumber == null) {
            return true
        }
        try {
            val tokens =
                DatabaseHelper.getInstance(context).entrezDao()
                    .getTokenFromSerialNumber(envoySerialNumber)

            if (tokens.isNotEmpty()) {
                for (token in tokens) {
                    if (JWTUtil.checkEntrezTokenExpiry(token.token)) {
                        return true
                    }
                }
            } else {
                return true
            }
        } catch (e: Exception) {
            // A database or parsing failure is treated as expired, not valid.
            Timber.e("Exception : ${e.localizedMessage}")
            return true
        }
        return false
    }
}
