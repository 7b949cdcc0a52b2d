/*
 * Turns an AppCompatEditText into a search field whose end compound drawable swaps between two
 * icons depending on whether there is text, and which clears its text when that icon area is
 * tapped. searchMode is the shared state: init, onFocusChange and onTextChanged recompute it, and
 * updateSearchMode redraws the end slot from it. onTouchCancelIcon also reads it, so a tap clears
 * the text only while searchMode is true.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.Utility

import java.util.Objects

class ClearEditText(context: Context, attrs: AttributeSet) :
    AppCompatEditText(context, attrs), View.OnTouchListener, TextWatcher,
    View.OnFocusChangeListener {

    /**
     * True when the trimmed text is non-empty (and, after a focus change, only while focused);
     * while true the end slot shows the ic_cancel drawable.
     */
    private var searchMode = false
    /**
     * Holds the start, top, end and bottom drawables; updateSearchMode rewrites only index 2.
     */
    private var drawables: Array<Drawable?> = arrayOfNulls(4)
    private var drRight: Drawable? = null
    private var drSearch: Drawable? = null

    init {
        init()
    }

    /**
     * Order matters: compoundDrawables is read before updateSearchMode runs, so start, top and
     * bottom drawables set in XML are kept. Objects.requireNonNull throws if text is null.
     */
    private fun init() {
        onFocusChangeListener = this
        drSearch = ContextCompat.getDrawable(context, R.drawable.ic_cancel)
        drawables = compoundDrawables
        drRight = ContextCompat.getDrawable(context, R.drawable.ic_search)
        setOnTouchListener(this)

        // trim { it <= ' ' } drops spaces and control characters, so a text of "   " gives false.
        searchMode =
            Objects.requireNonNull(text).toString().trim { it <= ' ' }
                .isNotEmpty()
        updateSearchMode()
    }

    private fun updateSearchMode() {
        if (drawables != null) {
            // Falls back to the XML end drawable only when the ic_search drawable could not be
            // loaded.
            if (drRight == null) {
                drRight = drawables[2]
            }
            if (searchMode) {
                drawables[2] = drSearch
            } else {
                drawables[2] = drRight
            }
            setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawables[0],
                drawables[1],
                drawables[2],
                drawables[3]
            )
        }
    }

    override fun addTextChangedListener(watcher: TextWatcher) {
        super.addTextChangedListener(watcher)
    }

    /**
     * Focused with text "abc" gives true; losing focus always gives false, so the end slot goes
     * back to drRight.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        searchMode = hasFocus && text.toString().trim()
            .isNotEmpty()
        updateSearchMode()
        if (!hasFocus) {
            Utility.hideKeyboard(this)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        searchMode = s.toString().trim { it <= ' ' }.isNotEmpty()
        updateSearchMode()
    }

    override fun afterTextChanged(s: Editable) {}
    /**
     * Returning false lets the EditText handle the touch as usual; returning true consumes it.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return onTouchCancelIcon(v, event)
    }

    fun onTouchCancelIcon(view: View, event: MotionEvent): Boolean {
        // Only ACTION_DOWN inside the box clears the text, and that event is consumed so the
        // EditText does not handle it.
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (drRight != null && searchMode) {
                val x = event.x.toInt()
                val y = event.y.toInt()
                var bounds: Rect? = null
                if (drRight != null) {
                    bounds = drRight!!.bounds
                }
                if (bounds != null) {
                    // The x test uses view.width, since event.x is local to this view, so the box
                    // lines up wherever the view sits in its parent.
                    if (x >= view.width - bounds.width() - paddingRight && x <= view.width - view.paddingRight + paddingRight && y >= view.paddingTop - paddingRight && y <= view.height - view.paddingBottom + paddingRight) {
                        setText("")
                        Utility.hideKeyboard(this)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * True removes the end drawable and false restores drawables[2]; this uses the left/right
     * setter, not the relative one.
     */
    fun showDrawableLeft(isShow: Boolean) {
        val drawableRight =
            if (isShow) null else drawables[2]
        setCompoundDrawablesWithIntrinsicBounds(
            drawables[0],
            drawables[1],
            drawableRight,
            drawables[3]
        )
    }
}
