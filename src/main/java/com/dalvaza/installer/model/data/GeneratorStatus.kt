/*
 * Lists generator states, each paired with a string resource id held as an Int.
 */
package com.dalvaza.installer.model.data

import com.dalvaza.installer.R

enum class GeneratorStatus(val valueName: Int) {
    ON(R.string.on),
    OFF(R.string.off),
    AUTO(R.string.auto),
    OPEN(R.string.open),
    CLOSED(R.string.closed)
}
