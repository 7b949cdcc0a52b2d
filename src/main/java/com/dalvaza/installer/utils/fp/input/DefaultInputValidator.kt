/*
 * Accepts every value, the fallback validator for non-String inputs.
 */
package com.dalvaza.installer.utils.fp.input

class DefaultInputValidator<T : Any> : InputValidator<T> {
    override fun isValid(value: T): Boolean = true
}
