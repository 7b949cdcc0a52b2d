/*
 * Hosts an inflated strength-indicator layout and sets it up through initView, which sets the
 * label text, switches to a compact size in the max-devices case and colours the indicator by
 * strength.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.LayoutRangeTestResultStrengthBinding

class RangeTestResultDetails(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    private var binding: LayoutRangeTestResultStrengthBinding? = null

    init {
        addRangeTestResult(context)
    }

    private fun addRangeTestResult(context: Context) {
        val binding: LayoutRangeTestResultStrengthBinding =
            LayoutRangeTestResultStrengthBinding.inflate(LayoutInflater.from(context))
        this.binding = binding
        addView(binding.root)
    }

    fun initView(displayText: String, strength: Int, isMaxDevices: Boolean) {
        if (isMaxDevices) {
            // Compact mode uses 10sp text and an indicator width of 40, which is a raw pixel value
            // because it skips any dimension conversion.
            binding?.tvDetails?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            binding?.stateIndicatorView?.viewWith = 40f
        }
        binding?.tvDetails?.text = displayText
        // Strengths 0 to 2 switch the active dot colour to orange_yellow, so strength 2 shows two
        // orange-yellow dots; 3 and above keep the default or styled colour.
        if (strength < 3) {
            this.binding?.stateIndicatorView?.activeColor =
                ContextCompat.getColor(
                    context,
                    R.color.orange_yellow
                )
        }
        this.binding?.stateIndicatorView?.strength = strength
    }
}
