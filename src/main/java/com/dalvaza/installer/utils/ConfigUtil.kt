/*
 * Builds a plain-text device and app report and measures the data partition in gigabytes.
 * getAppMetaDataInfo joins Build fields, fixed version values, the environment from Utility, the
 * storage figure and the default timezone into newline-separated lines. getAvailableStorage
 * formats the byte count from getAvailableSpaceInBytes for that report.
 */
package com.dalvaza.installer.utils

import android.content.Context
import android.icu.util.TimeZone
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.dalvaza.installer.model.local.database.envoySystem.SystemHelpers
import java.io.IOException
import java.text.DecimalFormat
import java.util.Locale

class ConfigUtil {
    companion object {

        /**
         * Storage shows "Not Available" when getAvailableStorage returns null; the timezone line
         * joins the display name, the short daylight name and the zone ID.
         */
        fun getAppMetaDataInfo(context: Context ) :String{
           return "Manufacturer Name: ${Build.MANUFACTURER}"+
                 "\nModel Name: ${Build.MODEL}"+
                 "\nDevice Name: ${Build.DEVICE}"+
                 "\nAndroid OS version: ${Build.VERSION.RELEASE}"+
                 "\nDevice API level: ${Build.VERSION.SDK}" +
                 "\nApp Version Code: 900" +
                 "\nApp Version Name: 3.34.3(10)" +
                 "\nEnvironment: ${Utility.getEnvironment(context)}" +
                 "\nAvailable Capacity: ${getAvailableStorage()?.plus(" GB") ?: "Not Available"}"+
                 "\nTimezone: ${
                     SystemHelpers.concatFiveStrings(TimeZone.getDefault().displayName, " ",
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                             TimeZone.getDefault().getDisplayName(
                                 true, TimeZone.SHORT, Locale.ENGLISH)
                         } else {
                             TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT)
                         },
                         " ",
                         TimeZone.getDefault().id)
                 }\n"
        }

        fun getAvailableSpaceInBytes(): Long {
            val sdcardPath: String = Environment.getDataDirectory().absolutePath
            val stat = StatFs(sdcardPath)
            // totalBytes is the full size of the filesystem holding the data directory, not its
            // free space.
            return stat.totalBytes
        }


        fun getAvailableStorage(): String? {
            var decimalFormat: String? = null
            try {
                // Dividing by 1073741824 (2^30) gives gigabytes with up to three decimals; for
                // example, 68719476736 bytes formats as "64".
                decimalFormat =
                    DecimalFormat("##.###").format(getAvailableSpaceInBytes().toDouble() / 1073741824L)
            } catch (exception: IOException) {
                // storage size unavailable, null is returned
            }
            return decimalFormat

        }

    }
}
