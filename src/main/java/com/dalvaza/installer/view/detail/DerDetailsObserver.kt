/*
 * Observes DER details and redraws the fragment's DER mapping UI from them; modes 0 and 1 do the
 * same update, and any other mode does nothing.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment
import androidx.lifecycle.Observer
import com.dalvaza.installer.model.data.envoy.DERDetails

class DerDetailsObserver<T>(private val mode: Int, private val owner: Any) : Observer<T> {
    override fun onChanged(t: T?) {
        // The owner must be a SolrovoDetailFragment or the cast throws; a null value is ignored.
        when (mode) {
            0 -> {
                (t as DERDetails?)?.let { derDetails ->
                    (owner as SolrovoDetailFragment).updateDERMappingUi(derDetails.der)
                }
            }
            1 -> {
                (t as DERDetails?)?.let { derDetails ->
                    (owner as SolrovoDetailFragment).updateDERMappingUi(derDetails.der)
                }
            }
        }
    }
}
