/*
 * Binds the viewVisibility layout attribute to a View, showing it only for true and otherwise
 * hiding it with GONE.
 */
package com.dalvaza.installer.utils.databinding

import android.view.View

import androidx.databinding.BindingAdapter

object DataBindingAdapter {

    @JvmStatic
    @BindingAdapter("viewVisibility")
    fun setViewVisibility(view: View, shouldShow: Boolean?) {
        view.visibility = if (shouldShow == true) View.VISIBLE else View.GONE
    }
}
