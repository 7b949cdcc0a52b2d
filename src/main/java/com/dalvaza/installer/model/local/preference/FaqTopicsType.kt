/*
 * Gson type token capturing List<FaqTopic> for deserializing generic lists.
 */
package com.dalvaza.installer.model.local.preference

import com.dalvaza.installer.model.data.FaqTopic
import com.google.gson.reflect.TypeToken

class FaqTopicsType : TypeToken<List<FaqTopic>>()
