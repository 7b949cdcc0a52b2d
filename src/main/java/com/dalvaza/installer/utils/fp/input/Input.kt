/*
 * Holds one optional value of type T and reports whether it is valid. present and absent replace
 * the state, then call the one registered listener; isValid checks on demand with a validator
 * picked from the class at construction or set later.
 */
package com.dalvaza.installer.utils.fp.input

import kotlin.reflect.KClass

class Input<T : Any>(
    kClass: KClass<T>
) {
    var state: InputState<T> = InputState.Absent
        private set

    private var onUpdate: ((Input<T>) -> Unit)? = null
    private var inputValidator: InputValidator<T> = getDefaultInputValidator(kClass)

    fun present(value: T) {
        state = InputState.Present(value)
        // State is assigned first, so the listener reads the new value.
        onUpdate?.invoke(this)
    }

    fun absent() {
        state = InputState.Absent
        onUpdate?.invoke(this)
    }

    fun validator(validator: InputValidator<T>) {
        inputValidator = validator
    }

    fun isValid(): Boolean = when (val s = state) {
        is InputState.Present -> inputValidator.isValid(s.value)
        // Absent is never valid, whatever the validator.
        InputState.Absent -> false
    }

    fun getOrNull(): T? = when (val s = state) {
        is InputState.Present -> s.value
        InputState.Absent -> null
    }

    fun onUpdate(action: (Input<T>) -> Unit) {
        // Replaces any earlier listener.
        this.onUpdate = action
    }

    val isPresent: Boolean get() = state is InputState.Present
    val isAbsent: Boolean get() = state is InputState.Absent

    companion object
}

// Strings get a non-empty check; every other type is accepted as is.
@Suppress("UNCHECKED_CAST")
private fun <T : Any> getDefaultInputValidator(injectedClass: KClass<T>): InputValidator<T> =
    when (injectedClass) {
        String::class -> StringInputValidator() as InputValidator<T>
        else -> DefaultInputValidator()
    }
