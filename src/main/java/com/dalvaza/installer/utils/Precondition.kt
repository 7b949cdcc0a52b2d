/*
 * Mutable holder for a precondition type, its state and an optional status message.
 */
package com.dalvaza.installer.utils

class Precondition (var condition : PreConditionType, var state : PreConditionState, var conditionStatusMsg : String?){
}
