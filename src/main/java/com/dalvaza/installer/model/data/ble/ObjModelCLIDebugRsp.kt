package com.dalvaza.installer.model.data.ble

/**
 * This data model contains the [response] string of a CLI debug command.
 */
class ObjModelCLIDebugRsp {
    /**
     * Stays null until a response is set, so readers must handle the null case.
     */
    var response: String? = null
}
