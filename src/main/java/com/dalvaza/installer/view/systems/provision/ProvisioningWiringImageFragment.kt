/*
 * Shows a zoomable wiring image with a matching toolbar title, both read from one CableWiringEnum
 * value. newInstance sets that value and onViewCreated reads it, so it must be set before the view
 * is created.
 */
package com.dalvaza.installer.view.systems.provision

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.davemorrissey.labs.subscaleview.ImageSource
import com.dalvaza.installer.databinding.FragmentProvisionWiringImageBinding
import com.dalvaza.installer.view.base.BaseFragment

import timber.log.Timber

class ProvisioningWiringImageFragment : BaseFragment() {

    /**
     * Holds this default unless it is set before onViewCreated; it lives only on this instance,
     * not in the fragment's arguments bundle.
     */
    var cableWiringEnum: CableWiringEnum = CableWiringEnum.CONTROL_CABLE_HEADER_NA

    private lateinit var binding: FragmentProvisionWiringImageBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.i("ProvisionWiringImageFragment on create view")
        super.onCreateView(inflater, container, savedInstanceState)

        // Not attached to container here; the fragment manager attaches the returned root.
        binding = FragmentProvisionWiringImageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.ivEnvoyWiring.setImage(ImageSource.resource(cableWiringEnum.imgRes))
        binding.tbEnvoyProvision.apply {
            setHeaderAttributes(false)
            addHeaderTitles(getString(cableWiringEnum.title))
            // The toolbar's back arrow goes through the activity's back handling, the same as the
            // system back key.
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }
    }

    companion object {
        fun newInstance(cableWiringEnum: CableWiringEnum): ProvisioningWiringImageFragment {
            return ProvisioningWiringImageFragment().apply {
                this.cableWiringEnum = cableWiringEnum
            }
        }
    }
}
