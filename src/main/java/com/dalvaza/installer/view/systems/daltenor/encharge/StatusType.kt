/*
 * Enumerates two outcomes, completed and failed.
 */
package com.dalvaza.installer.view.systems.daltenor.encharge

enum class StatusType {
    COMPLETED,
    FAILED
}
