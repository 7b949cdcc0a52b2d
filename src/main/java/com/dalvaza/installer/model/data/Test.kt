/*
 * Bundles an API Version with six string fields as immutable data.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.core.data.envoy.Version

data class Test(val apiver: Version, val euaid: String,
                val imeter: String,
                val pn: String, val seqnum: String,
                val sn: String, val software: String)
