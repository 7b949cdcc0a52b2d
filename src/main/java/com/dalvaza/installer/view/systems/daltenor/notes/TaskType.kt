/*
 * Kinds of note and attachment tasks. NONE is the default kind.
 */
package com.dalvaza.installer.view.systems.daltenor.notes

enum class TaskType {
    NONE,
    CREATE_NOTE,
    UPDATE_NOTE,
    REFRESH_ATTACHMENT_LIST,
    CREATE_ATTACHMENT_IMAGE,
    EDIT_ATTACHMENT_IMAGE
}
