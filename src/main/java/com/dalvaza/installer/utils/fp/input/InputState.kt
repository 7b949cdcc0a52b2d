/*
 * Models an input that either carries a value or has none.
 */
package com.dalvaza.installer.utils.fp.input

sealed class InputState<out T> {
    data class Present<out S>(val value: S) : InputState<S>()
    object Absent : InputState<Nothing>()
}
