package com.dalvaza.installer.view.systems.siteconfiguration.obteren

//This is to handle close / revalidate click from parent fragment
interface DryConfigClickHandler {
    /**
     * Defaults let callers pass only position and isValidate, so unlock is treated as false and
     * revalidate as not clicked.
     */
    fun validateClickListener(position: Int,isValidate : Boolean, isUnlocked : Boolean? = false,isRevalidateClicked : Boolean = false)
}
