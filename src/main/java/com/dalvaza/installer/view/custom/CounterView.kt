/*
 * Holds an integer count that plus and minus buttons or typing change, kept between minCount and
 * maxCount, and reports changes to a CountChangeListener. Button clicks change counter and notify
 * at once through updateText. Typed text is parsed in onTextChanged and reported while the field
 * has focus, or in gateway mode only when the field loses focus. lastCounter holds the previous
 * value passed with each notification, and counterEnabled gates both the buttons and typed input.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

class CounterView : FrameLayout, TextWatcher {
    private var countChangeListener: CountChangeListener? = null
    private var isGateway: Boolean = false
    var lastCounter: Int = 0

    var counter = 0
    var maxCount = 9999
    /**
     * True when the last parsed text exceeded lastCounter; it is set only in onTextChanged.
     */
    var isIncremented: Boolean = false
        private set
    var editable = true
    var counterEnabled = true
        set(value) {
            field = value
            verifyActions()
        }

    var minCount = 0

    interface CountChangeListener {
        fun onCountChange(value: Int, lastCounter: Int)
        fun onViewUpdate(counterView: CounterView)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
    ) : super(context, attrs) {
        val layoutInflater = LayoutInflater.from(context)
        // The view is inflated with no parent and then added, so layout_* attributes on the
        // layout's root are not applied.
        val view = layoutInflater.inflate(R.layout.view_counter, null)
        this.addView(view)
        initialize()
    }

    private fun initialize() {
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(this::onAddClick)
        findViewById<ImageView>(R.id.ivRemove).setOnClickListener(this::onRemoveClick)
        // On focus loss the field is reset to the clamped counter, so typing 12345 with maxCount
        // 9999 shows 9999 afterwards. Gateway mode reports the count here instead of on each
        // keystroke.
        findViewById<EditText>(R.id.etDeviceCount).onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    Utility.hideKeyboard(this)
                    findViewById<EditText>(R.id.etDeviceCount).setText(counter.toString())
                    if (isGateway) {
                        countChangeListener?.onCountChange(counter, lastCounter)
                    }
                    countChangeListener?.onViewUpdate(this)
                }
            }
        findViewById<EditText>(R.id.etDeviceCount).apply {
            setText(counter.toString())
            addTextChangedListener(this@CounterView)
        }
        findViewById<EditText>(R.id.etDeviceCount).setOnEditorActionListener(this::onEditorAction)
        verifyActions()
    }

    private fun onAddClick(view: View) {
        if (counterEnabled && counter < maxCount) {
            lastCounter = counter
            counter++
            findViewById<EditText>(R.id.etDeviceCount).clearFocus()
            // Focus was cleared just above, so onTextChanged, fired by the setText inside
            // updateText, fails its hasFocus check and does not report this click a second time.
            updateText()
        }
    }

    private fun onRemoveClick(view: View) {
        // Same flow as onAddClick, bounded below by minCount.
        if (counterEnabled && counter > minCount) {
            lastCounter = counter
            counter--
            findViewById<EditText>(R.id.etDeviceCount).clearFocus()
            updateText()
        }
    }

    private fun onEditorAction(
        textView: TextView,
        action: Int,
        event: KeyEvent?,
    ): Boolean {
        // Returning false leaves the editor action unconsumed, so the default IME handling still
        // runs after focus is cleared.
        val handled: Boolean = false
        if (action == EditorInfo.IME_ACTION_DONE) {
            findViewById<EditText>(R.id.etDeviceCount).clearFocus()
        }

        return handled
    }

    private fun updateText() {
        findViewById<EditText>(R.id.etDeviceCount).apply {
            setText(counter.toString())
            // Moves the cursor to the end of the new text.
            setSelection(counter.toString().length)
        }
        countChangeListener?.onCountChange(counter, lastCounter)
        countChangeListener?.onViewUpdate(this)
    }

    private fun verifyActions() {
        // Disabled means dimmed buttons and a field that cannot be edited; the click handlers and
        // onTextChanged also check counterEnabled.
        if (!counterEnabled) {
            findViewById<ImageView>(R.id.ivAdd).alpha = 0.5f
            findViewById<ImageView>(R.id.ivRemove).alpha = 0.5f
            findViewById<EditText>(R.id.etDeviceCount).isEnabled = false
        } else {
            findViewById<ImageView>(R.id.ivAdd).alpha = 1f
            findViewById<ImageView>(R.id.ivRemove).alpha = 1f
            findViewById<EditText>(R.id.etDeviceCount).isEnabled = true
        }
    }

    override fun beforeTextChanged(
        charSequence: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {
    }

    override fun onTextChanged(
        charSequence: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
        if (!counterEnabled) {
            return
        }
        // Previous value, used so that only real changes are reported.
        val last = counter
        // Empty or non-digit text counts as 0 and is then raised to minCount. Digits beyond the
        // Int range count as Int.MAX_VALUE.
        counter = if (TextUtils.isEmpty(charSequence) || !TextUtils.isDigitsOnly(charSequence)) {
            0
        } else {
            charSequence.toString().toIntOrNull() ?: Int.MAX_VALUE
        }

        // Button alpha uses the unclamped value, before the bounds below are applied.
        findViewById<ImageView>(R.id.ivAdd).alpha = if (counter >= maxCount) 0.5f else 1f
        findViewById<ImageView>(R.id.ivRemove).alpha =
            if (counter <= minCount || minCount >= maxCount) 0.5f else 1f

        if (counter < minCount) {
            counter = minCount
        }

        if (counter > maxCount) {
            counter = maxCount
        }
        // Compares against lastCounter, not last, so it reflects the value before the last button
        // click or counterValue assignment.
        isIncremented = counter > lastCounter

        if (counter != last && findViewById<EditText>(R.id.etDeviceCount).hasFocus() && !isGateway) {
            countChangeListener?.onCountChange(counter, lastCounter)
        }
    }

    override fun afterTextChanged(editable: Editable?) {
    }

    var counterValue: Int
        get() = counter
        set(value) {
            // lastCounter gets the new value before setText, whose onTextChanged then parses the
            // text into counter with clamping, unless counterEnabled is false.
            lastCounter = value
            findViewById<EditText>(R.id.etDeviceCount).setText(value.toString())
        }

    fun decrementCounter() {
        // No bound check here. When counterEnabled is true, onTextChanged clamps the value: with
        // minCount 0 and counter 0, the text "-1" is not all digits, so it becomes 0.
        counter--
        counterValue = counter
    }

    fun incrementCounter() {
        counter++
        counterValue = counter
    }

    fun setCountChangeListener(countChangeListener: CountChangeListener?) {
        this.countChangeListener = countChangeListener
    }

    fun getCountChangeListener(): CountChangeListener? = countChangeListener

    var gateway: Boolean
        get() = isGateway
        set(value) {
            isGateway = value
        }
}
