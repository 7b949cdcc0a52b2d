/*
 * Maps each attachment kind to the string value that identifies it.
 */
package com.dalvaza.installer.view.systems.daltenor.notes.filenotes

enum class AttachmentType(val value: String) {
    IMAGE("ATTACHMENT_TYPE_IMAGE"),
    PDF("ATTACHMENT_TYPE_PDF"),
}
