/*
 * Maps action text to its constants; fromValue matches case-sensitively and gives NONE for null or
 * unknown text.
 */
package com.dalvaza.installer.model.data

enum class ObteRenAction(val text: String) {
    APPLY("apply"),
    SHED("shed"),
    SCHEDULE("schedule"),
    NONE("none");

    companion object {
        fun fromValue(value: String?): ObteRenAction {
            return ObteRenAction.values().firstOrNull { it.text == value } ?: NONE
        }
    }
}
