/*
 * A framework Toolbar that inflates custom_toolbar into itself when constructed. Callers set a
 * header title and an optional subheader, and the subheader row is shown only when a value is
 * given.
 */
package com.dalvaza.installer.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toolbar
import com.dalvaza.installer.R

class CustomToolbar(context: Context, attrs: AttributeSet?) : Toolbar(context, attrs) {


    init {
        // The layout is inflated with a null parent, so its root layout attributes are ignored and
        // addView applies the toolbar's default layout params.
        addView(LayoutInflater.from(context).inflate(R.layout.custom_toolbar, null))
    }

    fun addHeaderTitles(headerMain: String, subHeader: String? = null) {
        findViewById<TextView>(R.id.tvHeader)?.let {
            it.text = headerMain
        }
        // A null subHeader takes the run branch and hides the row. An empty string still shows the
        // row, with blank text.
        subHeader?.let {
            findViewById<TextView>(R.id.tvSubHeader)?.let {
                it.text = subHeader
            }
            findViewById<TextView>(R.id.tvSubHeader)?.let {
                it.visibility = View.VISIBLE
            }
        } ?: kotlin.run {
            findViewById<TextView>(R.id.tvSubHeader)?.let {
                it.visibility = View.GONE
            }
        }

    }
}
