/*
 * Gson type token capturing HashMap<String, Boolean> so generics reach Gson.
 */
package com.dalvaza.installer.model.local.preference

import com.google.gson.reflect.TypeToken

class RemoveBooleanFromSiteType : TypeToken<HashMap<String, Boolean>>()
