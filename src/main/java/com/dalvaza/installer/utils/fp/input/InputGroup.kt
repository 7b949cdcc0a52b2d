package com.dalvaza.installer.utils.fp.input

/**
 * Holds a group of inputs. Will allow you to check for various conditions
 * regarding the group of inputs
 */
class InputGroup(
    vararg inputs: Input<*>
) {
    private val _inputsList = mutableListOf<Input<*>>(*inputs)

    /**
     * True for an empty group, since all() holds over no items.
     */
    fun areAllInputsValid(): Boolean = _inputsList.all { it.isValid() }
}
