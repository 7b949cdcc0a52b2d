package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The edit text of the serial number screens, where a device serial is typed or filled in from a
 * scan. The screens use it as a plain edit text (text, listeners, focus).
 */
class SerialNumberEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
