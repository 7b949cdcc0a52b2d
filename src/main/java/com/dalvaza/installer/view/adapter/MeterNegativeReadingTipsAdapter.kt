/*
 * Shows a list of tip strings, each parsed as HTML into one text view so it can carry formatting
 * and tappable links.
 */
package com.dalvaza.installer.view.adapter

import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.tvText: TextView get() = findViewById(R.id.tv_text)

class MeterNegativeReadingTipsAdapter(private val mDataList: List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int = mDataList.size

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_power_negative_reading_tips_item,
            parent, false
        )
        return TipsViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDataList[position]
        // From API 24 the overload with flags is used; older versions only have the
        // single-argument form.
        holder.itemView.tvText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY);
        } else {
            Html.fromHtml(data)
        }
        // Without LinkMovementMethod, link spans from the HTML would be drawn but would not
        // respond to taps.
        holder.itemView.tvText.movementMethod = LinkMovementMethod.getInstance()
    }


    class TipsViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
