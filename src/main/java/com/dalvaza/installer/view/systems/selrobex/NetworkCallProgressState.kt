/*
 * Names three stages of a network call: not started, running and complete.
 */
package com.dalvaza.installer.view.systems.selrobex

enum class NetworkCallProgressState {
    NOT_INITIATED,
    IN_PROGRESS,
    COMPLETE
}
