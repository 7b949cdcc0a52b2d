/*
 * Declares the shared checks an implementation must provide: AB gating by key, dynamic tariff and
 * PV-only profile eligibility for a system, commissioning guide data, and a link lookup by tag and
 * subtag.
 */
package com.dalvaza.installer.utils

import android.content.Context

import com.dalvaza.installer.core.data.support.DocumentData
import com.dalvaza.installer.model.data.EnSystem

interface IITKCommonUseCase {

    fun isABGatedFeatureEnabled(key: String): Boolean

    fun isDynamicTariffCountryWithMinimumVersionSatisfied(
        system: EnSystem, context: Context
    ): Boolean

    fun shouldShowProfileForPvOnlySystem(
        system: EnSystem, context: Context
    ): Boolean

    fun shouldShowProfileForPvOnlySelreRoSystem(
        system: EnSystem, context: Context
    ): Boolean

    fun getCommissioningGuideUrlDataFromFirebase(): DocumentData?

    fun getLinksBasedOnSubtag(tag: String?, subtag: String?): String?
}
