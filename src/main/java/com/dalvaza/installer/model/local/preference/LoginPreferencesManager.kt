/*
 * Stores the login email, password and remember-me flag, moving the two credentials from the plain
 * "login_pref" file, where values are decrypted with AESEncryption, into EncryptedPrefManager.
 * Reads try the encrypted store first and fall back to the legacy file when it has no entry, then
 * remove the legacy key; writes go straight to the encrypted store. The remember-me flag stays in
 * login_pref.
 */
package com.dalvaza.installer.model.local.preference

import android.content.Context
import android.content.SharedPreferences
import com.dalvaza.installer.utils.AESEncryption

class LoginPreferencesManager private constructor(val context: Context) {

    private val loginPreferences: SharedPreferences
    private var isDevOrRndMode = false

    init {
        loginPreferences =
            context.getSharedPreferences("login_pref", Context.MODE_PRIVATE)
    }

    /**
     * An empty string is returned as is, without calling AESEncryption, so an absent legacy value
     * stays empty.
     */
    private fun String.getDecrypted(): String {
        return if (this.isNotEmpty()) AESEncryption.decryptData(this, aesPassword)
        else ""
    }

    companion object {

        const val SP_LOGIN_EMAIL = "SP_LOGIN_USERNAME"
        const val SP_LOGIN_PASSWORD = "SP_LOGIN_PASSWORD"
        private const val SP_LOGIN_REMEMBER_USER = "SP_LOGIN_REMEMBER_USER"

        private var instance: LoginPreferencesManager? = null

        @Synchronized
        fun getInstance(context: Context?): LoginPreferencesManager? {
            if (context != null) {
                if (instance == null) {
                    instance = LoginPreferencesManager(context)
                }
            }
            return instance
        }
    }

    var loginUserEmail: String?
        get() = getOrMigrateEncryptedValue(SP_LOGIN_EMAIL)
        set(loginEmail) = setEncryptedValue(SP_LOGIN_EMAIL, loginEmail)

    var loginUserPassword: String?
        get() = getOrMigrateEncryptedValue(SP_LOGIN_PASSWORD)
        set(loginPassword) = setEncryptedValue(SP_LOGIN_PASSWORD, loginPassword)

    var shouldRememberUser: Boolean
        get() = loginPreferences.getBoolean(SP_LOGIN_REMEMBER_USER, isDevOrRndMode)
        set(value) = loginPreferences.edit().putBoolean(SP_LOGIN_REMEMBER_USER, value).apply()

    val aesPassword: String
        get() = loginPreferences.getString("AES_PASSWORD", "") ?: "AES_PASSWORD"

    /**
     * Returns "" rather than null when neither store has the key; that "" is written to the
     * encrypted store, and the legacy key is removed either way.
     */
    fun getOrMigrateEncryptedValue(key: String): String {
        val manager = EncryptedPrefManager.getInstance(context)
        // Try to get from encrypted storage
        var value = manager.getValue(key)
        if (value == null) {
            // Fallback: get from legacy, decrypt if needed
            val legacyValue = loginPreferences.getString(key, "")?.getDecrypted()

            // Save decrypted value securely and delete from legacy store
            manager.setValue(key, legacyValue ?: "")
            loginPreferences.edit().remove(key).apply()
            value = legacyValue ?: ""
        }
        return value
    }

    /**
     * Affects login_pref only; a value already in the encrypted store is still returned by the
     * getters.
     */
    fun removeValue(key: String) = loginPreferences.edit().remove(key).apply()

    /**
     * Removing the legacy key means a later fallback in getOrMigrateEncryptedValue, for example
     * after EncryptedPrefManager.clear(), finds no old value to bring back.
     */
    private fun setEncryptedValue(key: String, value: String?) {
        EncryptedPrefManager.getInstance(context).setValue(key, value)
        loginPreferences.edit().remove(key).apply()
    }
}
