package com.dalvaza.installer.view.support

import android.content.Context
import com.dalvaza.installer.core.data.support.DocumentData

/**
 * Each document method takes a Context to resolve its document and returns a DocumentData, or
 * null when the profile or config has none.
 */
interface ISupportRepoInterface {
    fun getSofStarterData(context: Context): DocumentData?
    fun getCommissioningGuideUrlData(context: Context): DocumentData?
    fun getGeoSkuUrl(context: Context): DocumentData?
    fun getControlCableData(context: Context): DocumentData?
    fun getBatteyWiringUrl(context: Context): DocumentData?
    fun getGatewayTroubleshootingData(context: Context): DocumentData?
    fun getBestPracticeUrl(context: Context): DocumentData?
    fun getCtGuideUrlData(context: Context): DocumentData?
    fun getLastUpdatedDateForBestPractice(context: Context): String?
    fun getLastUpdatedDateForCtGuide(context: Context): String?
    fun getLastUpdatedDateForCommissioningGuide(context: Context): String?
    fun isSupportItemNewlyAdded(addedDate: String): Boolean
}
