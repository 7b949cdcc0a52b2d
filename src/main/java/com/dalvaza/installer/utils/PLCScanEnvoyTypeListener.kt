/*
 * Callback that receives the micro type string chosen for a PLC scan.
 */
package com.dalvaza.installer.utils

interface PLCScanEnvoyTypeListener {
    fun PLCScanEnvoyTypeSelected(microType: String)
}
