/*
 * Three results a certification check can give, including ASK_FOR_OTHERS_CERTIFICATION.
 */
package com.dalvaza.installer.utils

enum class CheckCertificationResultType {
    ALLOW,
    DENY,
    ASK_FOR_OTHERS_CERTIFICATION,
}
