/*
 * Shows one row per DeviceCount, with a styled label and a CounterView whose range and starting
 * value come from the item. When the counter changes, the new count is written straight back into
 * the DeviceCount object in the list, and the adapter's CountUpdateListener is then given that
 * item. The counter's minimum and maximum are set before its value, so the value can be raised to
 * the minimum just worked out.
 */
package com.dalvaza.installer.view.adapter

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceCount
import com.dalvaza.installer.view.custom.CounterView
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.counterView: CounterView get() = findViewById(R.id.counter_view)
private val View.tvDeviceType: TextView get() = findViewById(R.id.tv_device_type)
/**
 * The DeviceCount objects are changed in place, so the caller's list always holds the latest
 * counts.
 */
class DeviceTypeAdapter(
    private val data: MutableList<DeviceCount>,
    private val onCountUpdateListener: CountUpdateListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DeviceViewHolder -> {
                val item = data[position]
                val span: Spannable = SpannableString(item.deviceType)
                val highlightText = "("
                // Only the first "(" counts; for "Relay (3 phase)" the index is 6 and both spans
                // cover 6 to 15, the whole "(3 phase)" part. With no "(" the label keeps its
                // default style.
                val index = item.deviceType.indexOf(highlightText)
                if (index > -1) {
                    span.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.black_70
                            )
                        ), index,
                        item.deviceType.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // 0.75 draws the bracketed part at three quarters of the label's text size.
                    span.setSpan(
                        RelativeSizeSpan(0.75F),
                        index, item.deviceType.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                holder.itemView.tvDeviceType.text = span
                holder.itemView.counterView.counterEnabled = item.isEnabled
                holder.itemView.counterView.apply {
                    // A minValue of -1 or lower means no set minimum, so the current count becomes
                    // the floor; for example minValue -1 and count 4 give minCount 4.
                    minCount = if (item.minValue > -1) item.minValue else item.count
                    maxCount = item.maxVal
                    // A count below the minimum is shown as the minimum, for example minValue 2
                    // and count 0 show 2; item.count is not changed here.
                    counterValue =
                        if (item.count < minCount) minCount else item.count
                    // A new listener is made on every bind and captures this row's item, so
                    // changes always go to the item now shown.
                    setCountChangeListener(object :
                        CounterView.CountChangeListener {
                        override fun onCountChange(count: Int, lastCounter: Int) {
                            item.count = count
                        }

                        // Hands the whole item, with its updated count, to the adapter's listener.
                        override fun onViewUpdate(counterView: CounterView) {
                            onCountUpdateListener.onCountUpdate(item)
                        }

                    })
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DeviceViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_system_counts, parent, false), onCountUpdateListener
        )

    class DeviceViewHolder(
        view: View,
        private val onCountUpdateListener: CountUpdateListener
    ) : RecyclerView.ViewHolder(view)

}
