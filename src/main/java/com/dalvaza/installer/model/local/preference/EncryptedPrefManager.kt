/*
 * Wraps one EncryptedSharedPreferences file, "secret_shared_prefs", behind a lazily built
 * singleton that reads and writes string values by key. The master key must exist before the file
 * is opened, which the declaration order of the two properties ensures; keys are encrypted with
 * deterministic AES256_SIV, so the same key always finds the same entry, and values with
 * AES256_GCM.
 */
package com.dalvaza.installer.model.local.preference

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers

class EncryptedPrefManager private constructor(val context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: EncryptedPrefManager? = null

        fun getInstance(context: Context): EncryptedPrefManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: EncryptedPrefManager(context).also { INSTANCE = it }
            }
        }
    }

    private val masterKey: MasterKey = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
    private val encryptedSharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "secret_shared_prefs",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    fun getValue(key: String): String? = encryptedSharedPreferences.getString(key, null)

    fun setValue(key: String, value: String?) {
        return SystemHelpers.saveStringPreference(encryptedSharedPreferences, key, value)
    }

    /**
     * Wipes every entry in the file, including the login values kept here.
     */
    fun clear() = encryptedSharedPreferences.edit().clear().apply()

}
