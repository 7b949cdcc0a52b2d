/*
 * Reuses an unexpired stored token for a serial number or fetches a new one through the view
 * model's repository, then reports the result to an optional listener. A new token is saved on an
 * IO coroutine.
 */
package com.dalvaza.installer.viewmodel

import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.listeners.CallCompleteListener
import com.dalvaza.installer.utils.DatabaseUtil
import com.dalvaza.installer.utils.JWTUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun fetchEnvoyToken(
    model: SystemStatusViewModel,
    db: DatabaseHelper?,
    serialNumber: String,
    tokenCallCompleteListener: CallCompleteListener<Any?>?
) {
    val tokenFromDB = db?.entrezDao()?.getTokenFromSerialNumber(serialNumber)
    val isTokenPresentInDatabase = !tokenFromDB.isNullOrEmpty()
    // A null or empty list counts as expired, so the fetch is skipped only when the first stored
    // token has not expired.
    val isTokenExpired = (tokenFromDB?.firstOrNull()?.let { JWTUtil.checkTokenExpiry(it.token) }) ?: true
    if (isTokenPresentInDatabase && !isTokenExpired) {
        tokenCallCompleteListener?.onComplete(true, null)
    } else {
        // The stored session id is cleared only on this refetch path.
        PreferencesManager.getInstance(model.getApplication())?.sessionIdEntrez = null

        model.systemStatusRepo.let {
            it.fetchEnvoyToken(object : CallCompleteListener<Any?> {
                override fun onComplete(hasSucceeded: Boolean?, requestIsFor: Any?) {
                    val token = requestIsFor as String?
                    if (token != null) {
                        CoroutineScope(Dispatchers.IO).launch {
                            val tokenElements = token.split("\\.".toRegex()).toTypedArray()
                            // Only tokens with at least one dot are saved: "a.b" splits into 2
                            // parts, while "abc" gives 1 and is skipped.
                            if (tokenElements.size >= 2) {
                                DatabaseUtil.addEntrezTokenToDatabase(db, serialNumber, token)
                            }
                        }
                    }
                    // This runs right after the save is launched, so the listener may fire before
                    // the token is written.
                    tokenCallCompleteListener?.onComplete(hasSucceeded, null)
                }
            }, model.getApplication(), serialNumber)
        }

    }
}
