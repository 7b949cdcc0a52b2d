/*
 * Three configuration states, including one for when configuration does not apply.
 */
package com.dalvaza.installer.model.data

enum class ConfigStatus {
    NOT_APPLICABLE,
    CONFIGURED,
    NOT_CONFIGURED,
    ;
}
