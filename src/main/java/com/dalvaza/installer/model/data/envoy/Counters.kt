/*
 * Holds integer values from JSON, grouped by prefix into main-loop, MQTT client, SSL key and REST
 * status entries.
 */
package com.dalvaza.installer.model.data.envoy

import com.google.gson.annotations.SerializedName

/**
 * For the MqttClient and SSL entries, property names differ from the JSON keys in the case of the
 * first letter, so Gson needs the SerializedName annotations to match them.
 */
data class Counters(
    @SerializedName("main_CfgLoad")
    val main_CfgLoad: Int,
    @SerializedName("main_CfgChanged")
    val main_CfgChanged: Int,
    @SerializedName("main_taskUpdate")
    val main_taskUpdate: Int,
    @SerializedName("MqttClient_respond")
    val mqttClient_respond: Int,
    @SerializedName("MqttClient_msgarrvd")
    val mqttClient_msgarrvd: Int,
    @SerializedName("MqttClient_create")
    val mqttClient_create: Int,
    @SerializedName("MqttClient_setCallbacks")
    val mqttClient_setCallbacks: Int,
    @SerializedName("MqttClient_connect")
    val mqttClient_connect: Int,
    @SerializedName("MqttClient_subscribe")
    val mqttClient_subscribe: Int,
    @SerializedName("SSL_Keys_Create")
    val sSL_Keys_Create: Int,
    @SerializedName("rest_Status")
    val rest_Status: Int
)
