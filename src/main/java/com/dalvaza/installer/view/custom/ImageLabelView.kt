/*
 * Compound view that inflates its own layout of an image and four text views, then fills them once
 * from styled attributes when it is constructed. Values are read by index into
 * R.styleable.ImageLabelView, and fonts are fixed in code.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dalvaza.installer.R

class ImageLabelView @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {

    /**
     * Inflates the layout and applies the styled attributes to its views.
     */
    init {
        // Passing this as the root attaches the inflated children to this layout, so the
        // findViewById calls below find them.
        View.inflate(context, R.layout.custom_view_imagelabel, this)
        val imageViewA = findViewById<ImageView>(R.id.image)
        val textViewA = findViewById<TextView>(R.id.mainText)
        val textViewB = findViewById<TextView>(R.id.subText)
        val textViewC = findViewById<TextView>(R.id.valueText)
        val textViewD = findViewById<TextView>(R.id.tv_phase_text)
        // Missing colours fall back to black, and a missing drawable or string clears the image or
        // text.
        val a = context.obtainStyledAttributes(attrs, R.styleable.ImageLabelView)
        imageViewA.setImageDrawable(a.getDrawable(0))
        textViewA.text = (a.getString(1))
        textViewB.text = (a.getString(4))
        textViewC.text = (a.getString(7))
        // The value text and the phase text share the same string and colour attributes.
        textViewD.text = (a.getString(7))
        textViewA.setTextColor(
            a.getColor(
                2,
                Color.BLACK
            )
        )
        textViewB.setTextColor(
            a.getColor(
                5,
                Color.BLACK
            )
        )
        textViewC.setTextColor(
            a.getColor(
                8,
                Color.BLACK
            )
        )
        textViewD.setTextColor(
            a.getColor(
                8,
                Color.BLACK
            )
        )
        // Typefaces are set in code, replacing any set on these views in the layout.
        textViewA.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD))
        textViewB.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
        textViewC.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
        textViewD.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL))
        // Recycled after the last read; the TypedArray must not be used after this.
        a.recycle()
    }
}
