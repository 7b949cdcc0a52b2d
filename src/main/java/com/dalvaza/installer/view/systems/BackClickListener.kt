/*
 * Back-button click handler: asks the owning generator details fragment's activity to go back, and
 * does nothing when the fragment has no activity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment

import android.view.View

class BackClickListener(
    private val owner: GeneratorDetailsFragment,
    label: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.activity?.onBackPressed()
    }
}
