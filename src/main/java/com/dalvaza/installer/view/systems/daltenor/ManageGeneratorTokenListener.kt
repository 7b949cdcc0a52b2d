/*
 * Single-method callback, onManageToken, with no arguments and no result.
 */
package com.dalvaza.installer.view.systems.daltenor

interface ManageGeneratorTokenListener {
    fun onManageToken()
}
