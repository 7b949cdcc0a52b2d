/*
 * Shows a PDF bundled in the app's assets, chosen by an intent extra, under a toolbar titled with
 * the guide string and a back button.
 */
package com.dalvaza.installer.view.systems

import android.os.Bundle
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ActivityPdfViewLayoutBinding
import com.dalvaza.installer.view.base.BaseActivity

class PdfViewActivity : BaseActivity() {
    private lateinit var binding: ActivityPdfViewLayoutBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPdfViewLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        updateNavigationBar(getString(R.string.guide))
        // The extra holds an asset file name; without it nothing loads and the view stays empty.
        val pdfUrl = intent.extras?.getString("pdf_name")
        pdfUrl?.let {
            binding.pdfView.fromAsset(pdfUrl).load()
        }
    }

    private fun updateNavigationBar(title : String) {
        binding.tbPdfTitle.apply {
            addHeaderTitles(title)
            setNavigationIcon(R.drawable.ic_back)
            // The toolbar's back icon does the same as the system back action.
            setNavigationOnClickListener { this@PdfViewActivity.onBackPressed() }
        }
    }

    companion object
}
