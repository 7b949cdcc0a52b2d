/*
 * Reports failure, false with no result, to the callback's listener, if set.
 */
package com.dalvaza.installer.utils.service

class UpgradeRunLambda1(private val outer: UpgradeFirmwareCallback) {
    operator fun invoke(): Unit? {
        return outer.callCompleteListener?.onComplete(false, null)
    }
}
