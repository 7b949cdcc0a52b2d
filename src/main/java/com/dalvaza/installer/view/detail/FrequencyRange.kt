package com.dalvaza.installer.view.detail

/**
 * The power line communication (PLC) band that [FFTScanFragment] names and marks on the power
 * spectrum, by gateway family ([config] is the band's begin and end in kHz). The tree gives no band
 * per family, so each marks the CENELEC A band that PLC uses on low-voltage mains.
 */
enum class FrequencyRange(val label: String, val config: Pair<Int, Int>) {
    OTHER("the gateway", 35 to 91),
    ENVOY_S("Envoy S", 35 to 91),
    IQ_ENVOY("IQ Envoy", 35 to 91)
}
