/*
 * Callback that returns the generator token for the row at a given index.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import com.dalvaza.installer.utils.Constants

interface GeneratorTokenListener {
    fun onGeneratorTokenUpdate(index: Int): Constants.GeneratorToken?
}
