package com.dalvaza.installer.utils

import android.util.Base64
import com.dalvaza.installer.model.local.database.envoySystem.EntrezJWTToken
import com.dalvaza.installer.model.local.database.envoySystem.EntrezToken
import com.google.gson.Gson
import org.json.JSONObject
import timber.log.Timber
import java.util.concurrent.TimeUnit

object JWTUtil {

    /**
     * Returns the JWT body data in a decoded format,
     *
     * @param strEncoded [String] JWT token part
     * @return [String] json response
     */
    private fun getJson(strEncoded: String): String {
        //Decode the JWT token
        val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
        // Decodes with the platform default charset.
        return String(decodedBytes)
    }

    /**
     * checks the jwt auth token expiry date
     *
     * @param token [String]
     * @return [Boolean] auth token expired or not
     */
    fun isAuthTokenExpired(token: String): Boolean {
        // Any parse failure, a missing "exp" claim or a token with fewer than two dot-separated
        // parts counts as expired.
        return try {
            val jwtTokensArray =
                token.split("\\.".toRegex()).toTypedArray()
            if (jwtTokensArray.size < 2) {
                return true
            }
            val qjson = JSONObject(getJson(jwtTokensArray[1]))
            val currentTime = (System.currentTimeMillis() / 1000)
            // "exp" is in seconds, so expiry at exactly the current second counts as expired.
            qjson.getLong("exp") <= currentTime
        } catch (e: Exception) {
            Timber.i("Exception while checking token expiry")
            true
        }
    }

    /**@param token [String]
     *
     * @return [Boolean] auth token expired or not
     */
    /** Whether the gateway (Entrez) token has expired; the same check as [checkEntrezTokenExpiry]. */
    fun checkTokenExpiry(token: String): Boolean = checkEntrezTokenExpiry(token)

    fun checkEntrezTokenExpiry(token: String): Boolean {
        // Unlike isAuthTokenExpired, malformed input, parse errors or a missing "exp" count as not
        // expired.
        return try {
            val jwtTokensArray =
                token.split("\\.".toRegex()).toTypedArray()
            if (jwtTokensArray.size < 2) {
                return false
            }
            val qjson = Gson().fromJson(getJson(jwtTokensArray[1]), EntrezJWTToken::class.java)
            val currentTime = (System.currentTimeMillis() / 1000)
            qjson?.exp?.toLong().let {
                if (it != null) {
                    it <= currentTime
                } else {
                    false
                }
            }
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Check if the given jwt token is valid or not
     */
    fun isValidJWTToken(token: String): Boolean {
        val jwtTokensArray =
            token.split("\\.".toRegex()).toTypedArray()
        // Only counts dot-separated parts; no decoding or signature check is done.
        return jwtTokensArray.size >= 2
    }

    /**
     * Entrez token can be deleted after 30 days
     */
    fun canDeleteTokenFromDatabase(token: EntrezToken?): Boolean {
        if (token != null) {
            // A zero entry date marks the token as deletable at once.
            if (token.entryDate == 0L) return true

            val currentTime = System.currentTimeMillis() - token.entryDate
            // Deletable only when strictly more than 30 days (2,592,000,000 ms) have passed since
            // entry.
            return currentTime > TimeUnit.DAYS.toMillis(30)
        }

        return false
    }
}
