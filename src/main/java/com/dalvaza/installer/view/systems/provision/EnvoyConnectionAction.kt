/*
 * When invoked, checks the owner's phone-to-gateway connection flag and either warns with a toast
 * or opens a non-cancelable details dialog for the owner's system.
 */
package com.dalvaza.installer.view.systems.provision

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

internal class EnvoyConnectionAction(
    private val owner: EnvoyProvisionFragment,
    private val recyclerView: RecyclerView
) : () -> Unit {
    override fun invoke() {
        // A null view model or a null flag counts as not connected, so only an explicit true opens
        // the dialog.
        if (owner.viewModel?.isPhoneEnvoyConnected()?.value != true) {
            Utility.showToast(
                recyclerView.context,
                owner.getString(R.string.please_connect_to_gateway)
            )
        } else {
            MIDetailsDialogFragment().apply {
                system = owner.system
                isCancelable = false
                owner.activity?.supportFragmentManager
                    ?.let {
                        if (owner.activity?.isFinishing == false) {
                            show(it, "")
                        }
                    }
            }
        }
    }
}
