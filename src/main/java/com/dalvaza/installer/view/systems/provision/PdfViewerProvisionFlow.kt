package com.dalvaza.installer.view.systems.provision

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.PdfViewerProvisionFlowBinding
import com.dalvaza.installer.view.base.BaseFragment

/**
 * Shows the guide to the other IQ8 configurations, opened from the sunlight backup dialog of the
 * pre-provisioning checks. The PDF is read from the app's bundled assets.
 */
class PdfViewerProvisionFlow : BaseFragment() {

    private lateinit var binding: PdfViewerProvisionFlowBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PdfViewerProvisionFlowBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tbToolbar.apply {
            addHeaderTitles(getString(R.string.refer_here_for_other_iq8_configurations))
            setNavigationIcon(R.drawable.ic_back)
            // The back arrow behaves like the system back button.
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        binding.pdfView.fromAsset(PDF_NAME).load()
    }

    companion object {
        private const val PDF_NAME = "iq8_configurations.pdf"

        fun newInstance() = PdfViewerProvisionFlow()
    }
}
