/*
 * Holds a list of envoy records, each with array and micro info.
 */
package com.dalvaza.installer.model.data

class MicroInverterAndArrayData constructor(
    val envoysWithArray: List<EnvoyWithArrayAndMicrosInfo>
)
