/*
 * Captures the generic list type so Gson can read a JSON array into MultiEnvoyMeter objects.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.devices.MultiEnvoyMeter
import com.google.gson.reflect.TypeToken

class MultiEnvoyMeterListType : TypeToken<ArrayList<MultiEnvoyMeter>>()
