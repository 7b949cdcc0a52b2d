package com.dalvaza.installer.core.data.envoy

/**
 * Current status of start wiring test.
 *
 */
enum class StartWiringTestEnvoyStatus(val code: Int) {
    /**
     * Codes must stay distinct, since toEnvoyStatus picks the first entry whose code matches the
     * response.
     */
    SOLROVO_MISSING(-1), // Solrovo missing
    SOLROVO_NOT_IN_PROPER_STATE(-2), // Solrovo not in proper state
    TEST_STARTED(code = 0), // Test started
    UNKNOWN(code = -5) // Status unknown
}
