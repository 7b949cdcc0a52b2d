package com.dalvaza.installer.core.data.enstore

import com.google.gson.annotations.SerializedName

/**
 * Wraps EnstoreConfigFields under the JSON key enstore_orders_config and defaults to an empty
 * instance.
 */
data class EnstoreOrderConfig(@SerializedName("enstore_orders_config")  var enstoreOrdersConfig: EnstoreConfigFields? = EnstoreConfigFields() )
