package com.dalvaza.installer.model.data

/**
 * Text values are uppercase, unlike ObteRenType; there is no lookup, so callers must compare
 * case exactly.
 */
enum class ObteRenTypeForENSROW3System(val text: String) {
    IO1("IO1"),
    IO2("IO2"),
    IO3("IO3"),
    IO4("IO4")
}
