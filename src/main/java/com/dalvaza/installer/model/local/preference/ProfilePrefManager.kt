/*
 * Stores the profile primary and secondary values in EncryptedPrefManager, migrating them from a
 * private SharedPreferences file. On the first read of a key, the legacy AES value is decrypted
 * with the stored password, copied to the encrypted store and deleted from the plain file; setters
 * write to the encrypted store directly. One shared instance lives in the companion object.
 */
package com.dalvaza.installer.model.local.preference

import android.content.Context
import android.content.SharedPreferences

import com.dalvaza.installer.utils.AESEncryption

class ProfilePrefManager private constructor(val context: Context) {
    private val mPreferences: SharedPreferences =
        context.getSharedPreferences(PROFILE_PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Also deletes any entry under the same key in the plain file, so the key lives only in the
     * encrypted store.
     */
    private fun setEncryptedValue(key: String, value: String?) {
        EncryptedPrefManager.getInstance(context).setValue(key, value)
        mPreferences.edit().remove(key).apply()
    }

    val String.decrypted: String
        get() =
            if (this.isNotEmpty())
                AESEncryption.decryptData(this, getAesPassword())
            else
                ""

    fun getOrMigrateEncryptedValue(key: String): String {
        var encryptedValue = EncryptedPrefManager.getInstance(context).getValue(key)
        if (encryptedValue == null) {
            val plainValue = mPreferences.getString(key, "")
            encryptedValue = plainValue?.decrypted

            // Migrates once: the decrypted value is stored encrypted ("" if null) and the plain
            // copy removed.
            EncryptedPrefManager.getInstance(context).setValue(key, encryptedValue ?: "")

            mPreferences.edit().remove(key).apply()
        }
        return encryptedValue ?: ""
    }

    val profilePrimary
        get() = getOrMigrateEncryptedValue(PROFILE_PRIMARY)

    val profileSecondary
        get() = getOrMigrateEncryptedValue(PROFILE_SECONDARY)

    fun removeValue(key: String) {
        mPreferences.edit().remove(key).apply()
    }

    fun setProfilePrimary(value: String) {
        setEncryptedValue(PROFILE_PRIMARY, value)
    }

    fun setProfileSecondary(value: String?) {
        setEncryptedValue(PROFILE_SECONDARY, value)
    }

    /**
     * A missing key returns the "" default; the literal fallback applies only if getString yields
     * null.
     */
    fun getAesPassword(): String = mPreferences.getString("AES_PASSWORD", "") ?: "AES_PASSWORD"

    fun logout() {
        mPreferences.edit().clear().apply()
    }

    companion object {
        const val PROFILE_PRIMARY = "profile_primary"
        const val PROFILE_SECONDARY = "profile_secondary"

        private const val PROFILE_PREF_NAME = "profile_pref"

        private var mInstance: ProfilePrefManager? = null

        /**
         * return a singleton instance.
         */
        @Synchronized
        fun getInstance(context: Context?): ProfilePrefManager? {
            // The first non-null context creates the instance; later contexts are ignored, and a
            // null context before that returns null.
            if (context != null && mInstance == null) {
                mInstance = ProfilePrefManager(context)
            }
            return mInstance
        }

        /**
         * Clears only the plain profile_pref file, then drops the singleton so the next
         * getInstance builds anew.
         */
        fun clear() {
            mInstance?.logout()
            mInstance = null
        }
    }
}
