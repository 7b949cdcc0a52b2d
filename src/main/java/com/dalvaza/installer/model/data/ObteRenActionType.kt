/*
 * The four kinds of action, with no attached values.
 */
package com.dalvaza.installer.model.data

enum class ObteRenActionType {
    CONFIGURE, VALIDATE, RE_VALIDATE, UNLOCK
}
