package com.dalvaza.installer.core.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * Counters
 */
data class Counters(@SerializedName("main_CfgLoad") val mainCfgload: Int,
                    @SerializedName("main_CfgChanged") val mainCfgchanged: Int,
                    @SerializedName("main_taskUpdate") val mainTaskupdate: Int,
                    @SerializedName("MqttClient_respond") val mqttclientRespond: Int,
                    @SerializedName("MqttClient_msgarrvd") val mqttclientMsgarrvd: Int,
                    @SerializedName("MqttClient_create") val mqttclientCreate: Int,
                    @SerializedName("MqttClient_setCallbacks") val mqttclientSetcallbacks: Int,
                    @SerializedName("MqttClient_connect") val mqttclientConnect: Int,
                    @SerializedName("MqttClient_subscribe") val mqttclientSubscribe: Int,
                    @SerializedName("SSL_Keys_Create") val sslKeysCreate: Int,
                    @SerializedName("rest_Status") val restStatus: Int)
