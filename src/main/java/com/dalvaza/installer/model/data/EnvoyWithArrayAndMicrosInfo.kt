/*
 * Groups an envoy, possibly null, with its micro count, ensemble flag and optional array details.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.model.data.devices.Envoy

class EnvoyWithArrayAndMicrosInfo (
        val envoy: Envoy?,
        val microCount: Int,
        val isEnsemble: Boolean,
        val arrays: List<ArrayAndMicrosInfo>?)
