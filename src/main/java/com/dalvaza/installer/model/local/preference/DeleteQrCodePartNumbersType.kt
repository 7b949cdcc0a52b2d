/*
 * Gson type token capturing HashMap<String, String> so generics survive deserialization.
 */
package com.dalvaza.installer.model.local.preference

import com.google.gson.reflect.TypeToken

class DeleteQrCodePartNumbersType : TypeToken<HashMap<String, String>>()
