/*
 * Asks the callback's repository to fetch the gateway status again, using the callback's context.
 */
package com.dalvaza.installer.repository

class ConfirmConnectionStatusOnSuccessRunnable internal constructor(
    private val callback: ConfirmConnectionStatusEntrezCallback
) : Runnable {

    override fun run() {
        callback.repo.getEnvoyStatus(callback.context)
    }

}
