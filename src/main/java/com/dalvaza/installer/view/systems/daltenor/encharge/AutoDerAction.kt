/*
 * DER actions, each carrying the integer code that is sent in requests.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

enum class AutoDerAction(val value: Int) {
    AUTO_DER(0),
    ABORT(1)
}
