/*
 * Mutable holder pairing a precondition type and state with a message and a retry flag.
 */
package com.dalvaza.installer.utils

class PreConditionResponse(var type: PreConditionType, var state: PreConditionState, var responseMsg: String,var isEnsembleStatusRetry:Boolean) {
}
