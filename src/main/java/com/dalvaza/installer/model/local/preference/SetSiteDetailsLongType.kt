/*
 * Gson type token capturing HashMap<String, Long>, kept at runtime for Gson.
 */
package com.dalvaza.installer.model.local.preference

import com.google.gson.reflect.TypeToken

class SetSiteDetailsLongType : TypeToken<HashMap<String, Long>>()
