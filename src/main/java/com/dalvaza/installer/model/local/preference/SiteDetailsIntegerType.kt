/*
 * Gson type token capturing HashMap<String, Long>, despite the Integer name.
 */
package com.dalvaza.installer.model.local.preference

import com.google.gson.reflect.TypeToken

class SiteDetailsIntegerType : TypeToken<HashMap<String, Long>>()
