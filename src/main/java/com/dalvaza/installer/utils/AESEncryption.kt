/*
 * Base64-decodes the input and runs AES-GCM on it, with a key built from the password's UTF-8
 * bytes and the fixed IV from Constants.
 */
package com.dalvaza.installer.utils

import android.util.Base64
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/*
*   Decrypts Base64-encoded AES/GCM data.
* */

class AESEncryption {

    companion object {

        /*Decrypts the text using the password as the AES key;
        returns an empty string on an empty password or on failure.*/
        fun decryptData(text: String, password: String): String {

            if (password == "") return ""
            var value = ""
            try {
                val encryptedValue = Base64.decode(text, Base64.DEFAULT)
                val aesCipher = Cipher.getInstance("AES/GCM/NoPadding")
                // The password's UTF-8 byte length must be 16, 24 or 32; any other length makes
                // init throw, and the catch then returns the empty string.
                val key: Key = SecretKeySpec(password.toByteArray(Charsets.UTF_8), "AES")
                val sp = IvParameterSpec(Constants.IV_VECTOR)
                aesCipher.init(Cipher.DECRYPT_MODE, key, sp)
                // doFinal also checks the GCM authentication tag, so altered data or a wrong key
                // throws instead of returning text.
                value = String(aesCipher.doFinal(encryptedValue), Charsets.UTF_8)

            } catch (e: Exception) {
            }
            return value

        }
    }

}
