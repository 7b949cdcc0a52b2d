/*
 * Choice between two storage locations, internal and external.
 */
package com.dalvaza.installer.utils

enum class StorageType {
    INTERNAL,
    EXTERNAL
}
