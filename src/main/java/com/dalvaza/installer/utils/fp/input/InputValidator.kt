/*
 * Checks a value; Input calls it only when one is present.
 */
package com.dalvaza.installer.utils.fp.input

interface InputValidator<T : Any> {
    fun isValid(value: T): Boolean
}
