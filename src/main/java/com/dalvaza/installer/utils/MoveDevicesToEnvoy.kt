package com.dalvaza.installer.utils

import com.dalvaza.installer.model.data.ChangeMicroData

/**
 * This interface is used to handle The device that needed to be moved to any Available Envoy.
 */
interface MoveDevicesToEnvoy {
    /**
     * The device that needed to be moved to other envoy , which can be done using this function.
     * @param envoyIndex : The index of the new envoy(parent envoy).
     * @param selectedEnvoySerialNumber : The serial number of the new envoy(parent envoy).
     * @param deviceList : The devices to be moved.
     */
    fun onMoveDevicesToEnvoy(envoyIndex:Int,selectedEnvoySerialNumber:String,deviceList: ArrayList<ChangeMicroData>)
}
