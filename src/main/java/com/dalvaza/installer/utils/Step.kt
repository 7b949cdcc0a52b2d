/*
 * Holds a step's description, button text, test type, UI type and number.
 */
package com.dalvaza.installer.utils

class Step (var stepDesc : String?, var nextButtonText : String?, isRejectButtonEnabled : Boolean, var ftType : TestType, var uiType :UiType, var stepNumber : Int){
}
