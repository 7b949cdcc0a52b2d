/*
 * Gson type token capturing HashMap<String, FileInfo> despite generic erasure.
 */
package com.dalvaza.installer.model.local.preference

import com.dalvaza.installer.model.data.FileInfo
import com.google.gson.reflect.TypeToken

class FirmwareChecksumInfoType : TypeToken<HashMap<String, FileInfo>>()
