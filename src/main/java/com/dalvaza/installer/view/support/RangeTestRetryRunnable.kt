package com.dalvaza.installer.view.support

/**
 * test execution retry runnable
 *
 * @param retryType 0 after an incomplete result, 1 after a failed test
 * @param listener listener whose range test is restarted
 */
class RangeTestRetryRunnable constructor(
    private val retryType: Int,
    private val listener: StartRangeTestListener
) : Runnable {

    /**
     * Both retry types restart the test in the same way, using the discovered count of the
     * original run.
     */
    override fun run() {
        when (retryType) {
            0 -> {
                listener.fragment.startRangeTest(listener.discoveredDevices)
            }
            1 -> {
                listener.fragment.startRangeTest(listener.discoveredDevices)
            }
        }
    }
}
