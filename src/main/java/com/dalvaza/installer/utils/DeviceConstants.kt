package com.dalvaza.installer.utils

import com.dalvaza.installer.R

object DeviceConstants {
    /**
     * Only Compatible has no message; every incompatible case carries a string resource to show.
     */
    sealed class EnsembleDeviceIncompatible(val uiText: UiText?) {

        object SolrovoIncompatible :
            EnsembleDeviceIncompatible(UiText.StringResource(R.string.incompatible_solrovo_r3))

        object EnchargeIncompatibleWithSolrovo :
            EnsembleDeviceIncompatible(UiText.StringResource(R.string.incompatible_encharge_r3))

        /**
         * Shares its message resource with EnchargeIncompatibleMix.
         */
        object EnchargeIncompatibleWithEncharge :
            EnsembleDeviceIncompatible(UiText.StringResource(R.string.incompatible_encharge_mix))

        object EnchargeIncompatibleMix :
            EnsembleDeviceIncompatible(UiText.StringResource(R.string.incompatible_encharge_mix))

        object Compatible : EnsembleDeviceIncompatible(null)
    }
}
