/*
 * Three upload sources, each holding its own name as its string value.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

internal enum class UploadOptions(val value: String) {
    SELECT_IMAGE("SELECT_IMAGE"),
    SELECT_PDF("SELECT_PDF"),
    TAKE_PHOTO("TAKE_PHOTO")
}
