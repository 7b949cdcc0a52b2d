/*
 * Callback that increments the generator for an index and returns the resulting token, if any.
 */
package com.dalvaza.installer.view.systems.daltenor.devicecount

import com.dalvaza.installer.utils.Constants

interface IncreaseGeneratorListener {
    fun incrementGenerator(index: Int, deviceCount: String): Constants.GeneratorToken?
}
