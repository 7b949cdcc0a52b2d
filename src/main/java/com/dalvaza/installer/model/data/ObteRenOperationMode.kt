/*
 * Operation modes, each tagged with an index from 0 to 5 that follows declaration order.
 */
package com.dalvaza.installer.model.data

enum class ObteRenOperationMode(val index: Int) {
    FORCE_ON(0),
    BASIC_MODE(1),
    GENERATOR(2),
    BATTERY(3),
    FORCE_OFF(4),
    ESSENTIAL(5)
}
