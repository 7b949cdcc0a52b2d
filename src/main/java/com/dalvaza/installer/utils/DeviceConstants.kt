/*
 * Defines the possible results of a storage-device compatibility check and the catalogue of
 * storage device generations. Each catalogue entry carries its product name, per-unit capacity and
 * an Encharge flag. Product strings from the app config resolve to entries through
 * fromProductString, and the companion lists group the entries by generation and kind.
 */
package com.dalvaza.installer.utils

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType

object DeviceConstants {
    /**
     * Each result carries the message to show, or null for Compatible; the two Encharge mix
     * results share one string resource.
     */
    sealed class EnsembleDeviceIncompatible(val uiText: UiText?) {

        object SolrovoIncompatible :
            EnsembleDeviceIncompatible(UiText.StringResource(R.string.incompatible_solrovo_r3))

        object EnchargeIncompatibleWithSolrovo :
            EnsembleDeviceIncompatible(UiText.StringResource(R.string.incompatible_encharge_r3))

        object EnchargeIncompatibleWithEncharge :
            EnsembleDeviceIncompatible(UiText.StringResource(R.string.incompatible_encharge_mix))

        object EnchargeIncompatibleMix :
            EnsembleDeviceIncompatible(UiText.StringResource(R.string.incompatible_encharge_mix))

        object Compatible : EnsembleDeviceIncompatible(null)
    }

    /**
     * The storage devices by generation: the product name the app config gives each part number
     * and the power (kW) one unit delivers.
     */
    enum class EnsembleDeviceType(val product: String, val deviceCapacity: Double, val isEncharge: Boolean) {
        ENCHARGE_R1("ENCHARGE_R1", 1.28, true),
        ENCHARGE_R2("ENCHARGE_R2", 1.28, true),
        ENCHARGE_R3_5P("ENCHARGE_R3_5P", 3.84, true),
        ENCHARGE_R3_5R("ENCHARGE_R3_5R", 3.84, true),
        ENCHARG_IQ5P("ENCHARG_IQ5P", 3.84, true),
        ENCHARG_IQ5P_NA("ENCHARG_IQ5P_NA", 3.84, true),
        ENCHARG_IQ10("ENCHARG_IQ10", 3.84, true),
        ENCHARG_IQ10_INTL("ENCHARG_IQ10_INTL", 3.84, true),
        SOLROVO_R1("SOLROVO_R1", 0.0, false),
        SOLROVO_R2("SOLROVO_R2", 0.0, false),
        SOLROVO_R3("SOLROVO_R3", 0.0, false),
        SOLROVO_R3G("SOLROVO_R3G", 0.0, false),
        SOLROVO_R3_STANDALONE("SOLROVO_R3_STANDALONE", 0.0, false);

        /**
         * The four lists split every entry by generation and kind; ensemble3Encharge also holds
         * the ENCHARG_IQ5P and ENCHARG_IQ10 entries.
         */
        companion object {
            val ensemble2Encharge = listOf(ENCHARGE_R1, ENCHARGE_R2)
            val ensemble2Solrovo = listOf(SOLROVO_R1, SOLROVO_R2)
            val ensemble3Encharge = listOf(ENCHARGE_R3_5P, ENCHARGE_R3_5R, ENCHARG_IQ5P, ENCHARG_IQ5P_NA, ENCHARG_IQ10, ENCHARG_IQ10_INTL)
            val ensemble3Solrovo = listOf(SOLROVO_R3, SOLROVO_R3G, SOLROVO_R3_STANDALONE)

            /** The type of the product name of the app config, among the kind of device given. */
            fun fromProductString(product: String?, deviceType: DeviceType): EnsembleDeviceType? =
                entries.firstOrNull {
                    // The product name must match ignoring case, and the Encharge flag must agree:
                    // DeviceType.ENCHARGE searches only Encharge entries, and any other type
                    // searches only Solrovo entries. A null or unknown product gives null.
                    it.product.equals(product, ignoreCase = true) && it.isEncharge == (deviceType == DeviceType.ENCHARGE)
                }
        }
    }
}
