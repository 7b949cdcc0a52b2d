/*
 * Parsing and character-class checks for strings; the parsers accept a comma as the decimal
 * separator by swapping every comma for a dot.
 */
package com.dalvaza.installer.utils.extensions

fun String.parseToDouble(): Double {
    return if (this.contains(","))
        this.replace(",", ".").toDouble()
    else this.toDouble()
}

fun String.parseToFloat(): Float {
    return if (this.contains(","))
        this.replace(",", ".").toFloat()
    else this.toFloat()
}

fun String.parseToFloatOrNull(): Float? {
    return if (this.contains(","))
        this.replace(",", ".").toFloatOrNull()
    else this.toFloatOrNull()
}

/**
 * A null or empty string yields false, because the pattern needs at least one letter.
 */
fun String?.isAlpha(): Boolean {
    return this?.matches(Regex("[a-zA-Z]+")) ?: false
}

fun String?.isDigit():Boolean {
    return this?.matches(Regex("[0-9]+")) ?: false
}
