/*
 * Measures a RecyclerView whose height is capped at 300dp, so it wraps short content but never
 * grows taller.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.utils.Utils

class CustomRecyclerView : RecyclerView {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // The parent's heightSpec is ignored, and only the width spec is passed through.
        val expandSpec = MeasureSpec.makeMeasureSpec(
            Utils.convertDpToPixel(300f).toInt(),
            MeasureSpec.AT_MOST
        )
        super.onMeasure(widthSpec, expandSpec)
    }
}
