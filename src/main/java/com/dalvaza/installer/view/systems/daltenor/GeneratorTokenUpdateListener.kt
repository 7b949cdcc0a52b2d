/*
 * Single-method callback with no arguments that returns a nullable Constants.GeneratorToken.
 */
package com.dalvaza.installer.view.systems.daltenor

import com.dalvaza.installer.utils.Constants

interface GeneratorTokenUpdateListener {
    fun onGeneratorTokenUpdate(): Constants.GeneratorToken?
}
