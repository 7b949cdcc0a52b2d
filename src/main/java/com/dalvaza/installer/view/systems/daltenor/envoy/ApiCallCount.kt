package com.dalvaza.installer.view.systems.daltenor.envoy

/**
 * A Data class representing the number of total and completed api calls.
 *
 */

data class ApiCallCount(val total: Int = -1, val completed: Int = 0) {
    /**
     * With the defaults, total -1 and completed 0 already count as completed, so the check is true
     * before any total is set; total 0 is also complete.
     */
    fun hasApiCallsCompleted() = completed >= total
}
