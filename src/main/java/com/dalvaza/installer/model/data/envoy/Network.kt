/*
 * Holds a network status record mapped from JSON keys, and picks out the entry in interfaces whose
 * name matches primaryInterface.
 */
package com.dalvaza.installer.model.data.envoy

import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.util.Date

  data class Network(
    @SerializedName("ever_reported_to_enlighten") var everReportedToEnlighten: Boolean,
    @SerializedName("interfaces") var interfaces: List<Interface>,
    @SerializedName("last_enlighten_report_time") var lastEnlightenReportTime: Date,
    @SerializedName("primary_interface") var primaryInterface: String,
    @SerializedName("web_comm") var webComm: Boolean
  ) {
    /**
     * Returns the first interface whose interfaceX equals primaryInterface, compared with
     * null-tolerant TextUtils.equals; returns null when none matches.
     */
    fun findPrimaryInterface(): Interface? {
      return interfaces.find { TextUtils.equals(it.interfaceX, primaryInterface) }
    }
  }
