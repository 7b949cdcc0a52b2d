package com.dalvaza.installer.view.support

import android.content.Context
import com.dalvaza.installer.core.data.support.DocumentData

/**
 * Each method takes a Context to resolve its document and returns a DocumentData.
 */
interface ISupportRepoInterface {
    fun getSofStarterData(context: Context): DocumentData
    fun getCommissioningGuideUrlData(context: Context): DocumentData
    fun getGeoSkuUrl(context: Context): DocumentData
    fun getControlCableData(context: Context): DocumentData
    fun getBatteyWiringUrl(context: Context): DocumentData
    fun getGatewayTroubleshootingData(context: Context): DocumentData
}
