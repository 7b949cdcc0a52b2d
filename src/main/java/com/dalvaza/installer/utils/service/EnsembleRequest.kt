/*
 * Request kinds as plain constants, with no attached data or behaviour.
 */
package com.dalvaza.installer.utils.service

enum class EnsembleRequest {
    ENS_OBJ_MODEL_POLL_REQ,
    ENS_OBJ_MODEL_ENCHARGE_PHASE_REQ,
    ENS_OBJ_MODEL_INVENTORY_REQ,
    ZB_NETWORK_STATUS_REQ,
    SET_OFF_GRID,
    BMC1,
    BMC2,
    RESET
}
