/*
 * Three fixed constants, WIFI, CELLULAR and APMODE, with no fields or methods.
 */
package com.dalvaza.installer.core.data.system

enum class SelroBexType {
    WIFI,
    CELLULAR,
    APMODE
}
