package com.dalvaza.installer.utils.livestatus

/**
 * Class containing the object Step
 */

class Step(val stepDesc : String,
           val nextButtonState : FVButtonState,
           var isComplete : Boolean,
           val ftType : TestType,
           val uiType : UiType,
           val stepNumber : Int)
