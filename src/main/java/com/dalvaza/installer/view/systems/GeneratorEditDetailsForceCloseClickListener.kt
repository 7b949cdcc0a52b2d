package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import android.view.View

/**
 * The tag argument is not stored; every click shows the same force close alert.
 */
class GeneratorEditDetailsForceCloseClickListener(
    val fragment: GeneratorEditDetailsFragment,
    tag: String
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.showForceCloseAlert("Generator Edit Details")
    }
}
