/*
 * Rejects only the empty string; whitespace-only text still passes.
 */
package com.dalvaza.installer.utils.fp.input

class StringInputValidator : InputValidator<String> {
    override fun isValid(value: String): Boolean = value.isNotEmpty()
}
