/*
 * Renders a list of preconditions as status rows, choosing between a progress indicator and an
 * icon, plus a text colour, from each precondition's state. onCreateViewHolder stores the parent's
 * context in a field that onBindViewHolder then uses to resolve colours, so binding relies on a
 * holder having been created first, which is the order RecyclerView follows. The status text is
 * replaced only when the precondition carries a message.
 */
package com.dalvaza.installer.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.utils.PreConditionState
import com.dalvaza.installer.utils.Precondition

import timber.log.Timber
import android.widget.ImageView
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.progressIndicator: View get() = findViewById(R.id.progressIndicator)
private val View.statusIcon: ImageView get() = findViewById(R.id.statusIcon)
private val View.tvStatus: TextView get() = findViewById(R.id.tvStatus)

class LiveStatusFunctionalTestAdapter(private val dataSet: List<Precondition>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Set in onCreateViewHolder and overwritten by each new holder; reading it before any holder
    // exists throws UninitializedPropertyAccessException.
    lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_view_functional_test, parent, false)
        return StatusViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder of any other type is left as it is, with nothing bound.
        if (holder is StatusViewHolder)
            holder.apply {
                dataSet[position].let {
                    with(itemView) {
                        Timber.i(
                            " status - ${it.condition} : ${it.state}"
                        )
                        // statusIcon is hidden with INVISIBLE, so it keeps its layout space, while
                        // progressIndicator.isVisible = false makes it GONE and frees its space.
                        when (it.state) {
                            PreConditionState.IN_PROGRESS -> {
                                progressIndicator.isVisible = true
                                statusIcon.visibility = View.INVISIBLE
                                tvStatus.setTextColor(ContextCompat.getColor(this@LiveStatusFunctionalTestAdapter.context, R.color.black))
                            }
                            // Each finished state shows the icon and hides the indicator; only the
                            // drawable and colour differ: tick with greyish brown for COMPLETE,
                            // error info with red for ERROR, and error outline with orange for
                            // INCOMPLETE.
                            PreConditionState.COMPLETE -> {
                                statusIcon.isVisible = true
                                statusIcon.setImageResource(R.drawable.ic_tick_s_dark)
                                progressIndicator.isVisible = false
                                tvStatus.setTextColor(
                                    ContextCompat.getColor(
                                        this@LiveStatusFunctionalTestAdapter.context,
                                        R.color.greyish_brown
                                    )
                                )
                            }
                            PreConditionState.ERROR -> {
                                statusIcon.isVisible = true
                                statusIcon.setImageResource(R.drawable.ic_error_info)
                                progressIndicator.isVisible = false
                                tvStatus.setTextColor(ContextCompat.getColor(this@LiveStatusFunctionalTestAdapter.context, R.color.red))
                            }
                            PreConditionState.INCOMPLETE -> {
                                statusIcon.isVisible = true
                                statusIcon.setImageResource(R.drawable.ic_error_o)
                                progressIndicator.isVisible = false
                                tvStatus.setTextColor(
                                    ContextCompat.getColor(
                                        this@LiveStatusFunctionalTestAdapter.context,
                                        R.color.orange
                                    )
                                )
                            }
                            else -> {
                                // Any other state is drawn like IN_PROGRESS, but with red text.
                                progressIndicator.isVisible = true
                                statusIcon.visibility = View.INVISIBLE
                                tvStatus.setTextColor(ContextCompat.getColor(this@LiveStatusFunctionalTestAdapter.context, R.color.red))
                            }
                        }
                        // With a null message the text view keeps whatever text it already held,
                        // either from the layout or from an earlier bind of this recycled view.
                        it.conditionStatusMsg?.let {
                            tvStatus.text = it
                        }
                    }
                }
            }
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    inner class StatusViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
