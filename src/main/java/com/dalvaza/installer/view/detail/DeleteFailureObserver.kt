/*
 * Shows a delete failure as a long snackbar anchored on the delete button, with a retry action
 * that reissues the same delete through the view model held here.
 */
package com.dalvaza.installer.view.detail

import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Inverter
import com.dalvaza.installer.viewmodel.EnvoyDeviceDetailViewModel
import com.google.android.material.snackbar.Snackbar

internal class DeleteFailureObserver(
    val viewModel: EnvoyDeviceDetailViewModel,
    val mi: Inverter,
    val fragment: MicroInverterDetailFragment
) : Observer<Any?> {
    override fun onChanged(o: Any?) {
        val msg = (o as String?)
        // Nothing is shown without a system id, because the retry needs it. A missing message
        // shows as empty snackbar text, and nothing is shown when the button is not in the view.
        this@DeleteFailureObserver.mi.systemId?.toLong()
            ?.let {
                val btn = fragment.view?.findViewById<AppCompatButton>(R.id.btDeleteMicroInv)
                if (btn != null) {
                    Snackbar.make(btn, msg ?: "", Snackbar.LENGTH_LONG)
                        .setAction(fragment.getString(R.string.retry), RetryClickListener(it, this, msg)).show()
                }
            }
    }
}
