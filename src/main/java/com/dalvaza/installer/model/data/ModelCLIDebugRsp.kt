/*
 * Mutable holder for a single nullable response string, initially null.
 */
package com.dalvaza.installer.model.data

class ModelCLIDebugRsp {
    var response: String? = null
}
