/*
 * Names three kinds of support guidance as enum constants.
 */
package com.dalvaza.installer.view.support

enum class SupportEnum {
    COMMISSIONING_GUIDE,
    BEST_PRACTICE,
    CT_GUIDE
}
