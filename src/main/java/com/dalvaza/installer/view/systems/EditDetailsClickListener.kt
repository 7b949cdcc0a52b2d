/*
 * Opens the generator edit screen: on click, a new GeneratorEditDetailsFragment is given the
 * owner's current system and generator and is pushed through MainActivity.addFragment on the home
 * tab. Nothing happens if the owner's activity is not a MainActivity.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import android.view.View

import com.dalvaza.installer.view.home.MainActivity

class EditDetailsClickListener(
    private val owner: GeneratorDetailsFragment,
    label: String
) : View.OnClickListener {

    override fun onClick(v: View) {
        val main = owner.activity as? MainActivity ?: return
        val system = owner.system
        val generator = owner.generator
        val fragment = GeneratorEditDetailsFragment().apply {
            this.system = system
            this.generator = generator
        }
        main.addFragment(fragment, true, true, MainActivity.Tab.HOME)
    }
}
