/*
 * Ways an Error can be presented; Error defaults to DIALOG.
 */
package com.dalvaza.installer.model.data

enum class ErrorShow {
    TOAST, DIALOG, ONSCREEN, NONE
}
