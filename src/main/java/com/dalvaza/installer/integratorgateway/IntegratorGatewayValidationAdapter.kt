/*
 * Shows validation progress for integrator gateway setup as a RecyclerView list mixing section
 * headers and status rows. Each item in dataSet decides its own row type: items with a headerText
 * become header rows, and all others become status rows. A status row maps the item's State to
 * either a result icon or a spinner, then fills in the status, value and optional sub-text.
 * Replacing dataSet does not notify the adapter, so callers must also trigger a refresh.
 */
package com.dalvaza.installer.integratorgateway

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewIntegratorGatewayValidationStatusBinding
import com.dalvaza.installer.databinding.ItemViewProvisionHeaderBinding
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.view.compose.interop.EnSpinnerInteropView

import timber.log.Timber

class IntegratorGatewayValidationAdapter(
    var dataSet: List<IntegratorGatewayValidationStatus>,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 comes from getItemViewType for header items; any other value inflates a
        // status row.
        return when (viewType) {
            0 -> {
                val binding = ItemViewProvisionHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                HeaderViewHolder(binding)
            }
            else ->  {
                val binding = ItemViewIntegratorGatewayValidationStatusBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                StatusViewHolder(binding)
            }
        }

    }

    /**
     * Dispatches on the holder's class rather than the view type, so each holder binds the item at
     * its own position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is StatusViewHolder -> {
                holder.setData(dataSet[position])
                return

            }
            is HeaderViewHolder -> {
                holder.setData(dataSet[position])
            }
        }
    }

    override fun getItemCount() = dataSet.size

    override fun getItemViewType(position: Int): Int {
        // Only null matters here; an empty headerText still produces a header row (type 0), and
        // only a null one produces a status row (type 1).
        return dataSet[position].headerText?.let {
            0
        } ?: run {
            1
        }
    }

    inner class StatusViewHolder(private val binding: ItemViewIntegratorGatewayValidationStatusBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val context = binding.root.context

        fun setData(data: IntegratorGatewayValidationStatus) {
            when (data.state) {
                State.INCOMPLETE -> {
                    // Each branch logs before changing the spinner, so the log compares the
                    // spinner's current state with the state this bind wants.
                    logOnVisibilityChange(binding.enSpinnerInterop, data, false)
                    binding.statusIcon.apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_error_o)
                    }
                    // The hide is posted and runs later on the view's queue, while the GONE
                    // visibility on the next line takes effect at once.
                    hideSpinner()
                    binding.enSpinnerInterop.visibility = View.GONE
                }

                State.COMPLETE -> {
                    logOnVisibilityChange(binding.enSpinnerInterop, data, false)
                    binding.statusIcon.apply {
                        visibility = View.VISIBLE
                        setImageResource(R.drawable.ic_tick_s_dark)
                    }
                    hideSpinner()
                    binding.enSpinnerInterop.visibility = View.GONE
                }

                State.IN_PROGRESS -> {
                    logOnVisibilityChange(binding.enSpinnerInterop, data, true)
                    showSpinner()
                    binding.enSpinnerInterop.visibility = View.VISIBLE
                    binding.statusIcon.visibility = View.INVISIBLE
                }

                else -> {
                    // Any other state hides the spinner but does not touch statusIcon, so a
                    // recycled row keeps whatever icon visibility and image an earlier bind gave
                    // it.
                    logOnVisibilityChange(binding.enSpinnerInterop, data, false)
                    hideSpinner()
                    binding.enSpinnerInterop.visibility = View.GONE
                }
            }
            // IQ_GATEWAY rows are prefixed with the Envoy string resource, e.g. statusText
            // "Connected" shows as that label, then " - Connected"; other types show statusText
            // unchanged.
            binding.tvStatus.text =  if (data.type == IntegratorGatewayValidationType.IQ_GATEWAY) {
                context.getString(R.string.envoy) +
                    " - " +
                    data.statusText
            }
            else data.statusText
            binding.tvStatusValue.text = data.statusValue
            // The sub-status row is hidden only for an exact empty string; any other value, null
            // included, leaves it visible.
            binding.tvSubStatus.visibility = if (data.subText != "") View.VISIBLE else View.GONE
            binding.tvSubStatus.text = data.subText
        }

        private fun logOnVisibilityChange(
            enSpinnerInterop: EnSpinnerInteropView, data: IntegratorGatewayValidationStatus, shouldShow: Boolean
        ) {
            // Logs only when the spinner's shown state differs from the target, so binds that do
            // not change the spinner write nothing.
            if(enSpinnerInterop.isShowing() != shouldShow) {
                Timber.i("adapter item log ${data.statusText} with state ${data.state}")
            }
        }

        /**
         * Posted to the root view, so the show runs after the current bind finishes rather than
         * during setData.
         */
        private fun showSpinner() =
            binding.root.post { binding.enSpinnerInterop.show() }

        private fun hideSpinner() =
            binding.root.post { binding.enSpinnerInterop.hide() }

    }
    
    inner class HeaderViewHolder(private val binding: ItemViewProvisionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Header rows display only headerText; the item's state, status and sub-text are ignored.
         */
        fun setData(data: IntegratorGatewayValidationStatus) {
            binding.label.text = data.headerText


        }
    }
}
