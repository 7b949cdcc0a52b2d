package com.dalvaza.installer.utils.livestatus

/**
 * Enum class for the step Ui type
 */
enum class UiType {
    /**
     * How a Step is presented in the UI.
     */
    CHECKBOX,
    INFO,
    TIMER,
    TEXTVIEW

}
