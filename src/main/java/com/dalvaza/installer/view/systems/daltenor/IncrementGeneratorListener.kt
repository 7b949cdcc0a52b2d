/*
 * Single-method callback that takes a device count string and returns a nullable generator token.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.utils.Constants

interface IncrementGeneratorListener {
    fun incrementGenerator(deviceCount: String): Constants.GeneratorToken?
}
