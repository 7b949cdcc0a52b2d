/*
 * Callback asking the host to manage the generator token for an index.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

interface ManageGeneratorTokenUpdateListener {
    fun onManageToken(index: Int)
}
