/*
 * Lists the range test device kinds, each tied to a string resource holding its label.
 */
package com.dalvaza.installer.model.data

import androidx.annotation.StringRes
import com.dalvaza.installer.R

enum class RangeTestDeviceTypeEnum(@StringRes val stringRes: Int) {
    Node1(R.string.node_1), Node2(R.string.node_2), Envoy(R.string.envoy), Encharge(R.string.encharge),
    Solrovo(R.string.solrovo), Extender(R.string.range_extender), SolrovoEncharge(R.string.solrovo_encharge)
}
