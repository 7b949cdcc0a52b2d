/*
 * Gson type token capturing List<String>, kept at runtime despite erasure.
 */
package com.dalvaza.installer.model.local.preference

import com.google.gson.reflect.TypeToken

class EssUpdateSentType : TypeToken<List<String>>()
