package com.dalvaza.installer.utils

import android.content.Context
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.service.RangeTestManager

/**
 * Converts a byte array to its hexadecimal representation.
 *
 * This function takes a byte array and returns a string where each byte is represented
 * by two hexadecimal characters. It uses a lookup table to map each byte to its
 * corresponding hexadecimal characters.
 *
 * @receiver The byte array to be converted to a hexadecimal string.
 * @return A string representing the hexadecimal values of the byte array.
 */
fun ByteArray.bytesToHex(): String {
    // Create a character array to hold the hexadecimal characters.
    // Each byte in the input array requires 2 characters in hexadecimal format.
    val hexChars = CharArray(size * 2)

    // Iterate over each byte in the input array.
    for (j in indices) {
        // Convert the byte to an unsigned integer value.
        val v = this[j].toInt() and 255

        // Map the high nibble (4 bits) of the byte to its hexadecimal character.
        hexChars[j * 2] = RangeTestManager.hexArray[v ushr 4]

        // Map the low nibble (4 bits) of the byte to its hexadecimal character.
        hexChars[j * 2 + 1] = RangeTestManager.hexArray[v and 0x0F]
    }

    // Convert the character array to a string and return it as the hexadecimal representation.
    return String(hexChars)
}

/**
 * Formats an integer value representing bytes per second into a human-readable string.
 *
 * This function takes an integer that represents a data rate in bytes per second and
 * formats it into a more readable form, such as kilobytes per second (KB/sec) or 
 * megabytes per second (MB/sec). If the value is zero or less, it returns an empty string.
 *
 * @param context The context used to retrieve string resources for the format.
 * @return A formatted string representing the data rate in KB/sec, MB/sec, or bytes/sec.
 *         Returns an empty string if the value is zero or less.
 */
fun Int.formatBytesPerSec(context:Context): String{
    // Thresholds are strict and use decimal units with integer division. Example: 1000 gives "1000
    // bytes/sec", 1500 gives "1 KB/sec" and 2500000 gives "2 MB/sec"; zero and negative values
    // give "".
    var formatString = ""
    if(this > 1000000){
        formatString = "${this/1000000} ${context.getString(R.string.mb_per_sec)}"
    }else if(this > 1000){
        formatString = "${this/1000} ${context.getString(R.string.kb_per_sec)}"
    }else if(this > 0){
        formatString = "${this} ${context.getString(R.string.bytes_per_sec)}"
    }
    return formatString
}
