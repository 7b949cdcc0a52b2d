/*
 * Builds short display strings for event parameters; null arguments appear as "null".
 */
package com.dalvaza.installer.utils

object DalvazaEventParamConstants {
    fun getFormattedWifiName(ssid:String?):String{
        return ssid +" is not supported"
    }

    fun getFormattedStep(currentStep:Int?,totalStep:Int?):String{
        return "Step $currentStep/$totalStep"
    }
}
