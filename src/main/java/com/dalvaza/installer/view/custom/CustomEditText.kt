/*
 * An edit text that turns each finished touch into a click.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText : AppCompatEditText, View.OnTouchListener {

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        setOnTouchListener(this)
    }

    /**
     * Consumes ACTION_UP after performing the click; every other action returns false and passes
     * on.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            v?.performClick()
            return true
        }
        return false
    }
}
