/*
 * Renders a list of ProvisionStatus entries in a RecyclerView as either header rows or status
 * rows. An entry with a null headerText becomes a status row and any other entry becomes a header
 * row. getItemViewType makes that choice for each position, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder passes the entry to that holder's setData. A status row
 * shows an icon or a spinner depending on its state and splits its status text on a colon into a
 * label and a value. It also shows a button that calls the listener when the text mentions
 * microinverters.
 */
package com.dalvaza.installer.view.systems.provision

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewProvisionHeaderBinding
import com.dalvaza.installer.databinding.ItemViewProvisionStatusBinding
import com.dalvaza.installer.model.data.State
import com.dalvaza.installer.model.data.envoy.ProvisionStatus
import com.dalvaza.installer.utils.capFirstChar
import com.dalvaza.installer.view.compose.interop.EnSpinnerInteropView
import timber.log.Timber

/**
 * The adapter reads dataSet by position and keeps no copy. The same listener instance is handed to
 * every status row for its view button.
 */
class EnvoyProvisionAdapter(private val dataSet: List<ProvisionStatus>,
                            private val listener: () -> Unit):
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Any viewType other than HEADER_ITEM_VIEW_TYPE gets a status holder, so an unknown type falls
   * back to a status row.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val holder =
      if (viewType == HEADER_ITEM_VIEW_TYPE) {
        HeaderViewHolder(
          ItemViewProvisionHeaderBinding.inflate(
            LayoutInflater.from(parent.context), parent, false))
      } else {
        StatusViewHolder(
          ItemViewProvisionStatusBinding.inflate(
            LayoutInflater.from(parent.context), parent, false))
      }
    return holder
  }
  override fun getItemCount() = dataSet.size

  /**
   * The holder's class decides which setData runs. RecyclerView reuses holders by view type, so a
   * header position always receives a HeaderViewHolder.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    if (holder is StatusViewHolder) {
      holder.setData(dataSet[position], listener)
    } else if (holder is HeaderViewHolder) {
      holder.setData(dataSet[position])
    }
  }

  override fun getItemViewType(position: Int): Int {
    // Only headerText is checked. For example, headerText "Devices" gives type 0 (header), and
    // null gives type 1 (status) whatever the statusText is.
    return if (dataSet[position].headerText == null) STATUS_ITEM_VIEW_TYPE else HEADER_ITEM_VIEW_TYPE
  }

  class HeaderViewHolder(
    private val binding: ItemViewProvisionHeaderBinding,
  ) : RecyclerView.ViewHolder(binding.root) {

    fun setData(data: ProvisionStatus) {
      // headerText is non-null here, because this holder type is chosen only when it is set.
      binding.label.text = data.headerText
    }
  }

  class StatusViewHolder(
    private val binding: ItemViewProvisionStatusBinding,
  ) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Sets the icon or spinner from state, then fills the texts and the view button from
     * statusText.
     */
    @SuppressLint("SetTextI18n")
    fun setData(data: ProvisionStatus, listener: () -> Unit) {
      // Set status icon by state
      when(data.state){
        // INCOMPLETE and COMPLETE differ only in the drawable. Both show the icon and remove the
        // spinner from the layout.
        State.INCOMPLETE->{
          // Logging runs before any visibility change, so isShowing still reflects the previous
          // bind. A line is written only when the spinner is about to flip.
          logOnVisibilityChange(binding.enSpinnerInterop, data, false)
          binding.statusIcon.visibility = VISIBLE
          binding.statusIcon.setImageResource(R.drawable.ic_error_o)
          // The hide or show call is posted to the root view and runs after this bind returns, but
          // the visibility below is applied immediately.
          hideSpinner()
          binding.enSpinnerInterop.visibility = GONE
        }
        State.COMPLETE->{
          logOnVisibilityChange(binding.enSpinnerInterop, data, false)
          binding.statusIcon.visibility = VISIBLE
          binding.statusIcon.setImageResource(R.drawable.ic_tick_s_dark)
          hideSpinner()
          binding.enSpinnerInterop.visibility = GONE
        }
        else->{
          // This branch covers any state other than INCOMPLETE and COMPLETE.
          logOnVisibilityChange(binding.enSpinnerInterop, data, true)
          showSpinner()
          binding.enSpinnerInterop.visibility = VISIBLE
          // INVISIBLE keeps the icon's layout space, so the row keeps its width while the spinner
          // shows.
          binding.statusIcon.visibility = INVISIBLE
        }
      }
      // The texts and the button are only updated when statusText is non-null.
      data.statusText?.let { statusText ->
        val split = statusText.split(":")
        // "Ethernet:connected" splits into two parts and fills both texts. "a:b:c" gives three
        // parts, and text without a colon gives one, so both leave the texts unchanged.
        if (split.size == 2) {
          binding.tvStatus.text = split[0].capFirstChar()
          binding.tvStatusValue.text = split[1].capFirstChar()
        }
        // This is a substring check of the whole statusText against the localized microinverters
        // string, not against the split parts.
        if (statusText.contains(binding.tvStatus.context.getString(R.string.microinverters))) {
          binding.btnView.visibility = VISIBLE
          // Each bind sets a new click listener, which replaces the one from the holder's earlier
          // row.
          binding.btnView.setOnClickListener { listener() }
        } else {
          binding.btnView.visibility = GONE
        }
      }
    }
    /**
     * Writes a log line only when the spinner's current isShowing differs from the visibility
     * being applied.
     */
    private fun logOnVisibilityChange(spinner: EnSpinnerInteropView, data: ProvisionStatus, shouldShow: Boolean) {
      if (spinner.isShowing() != shouldShow) {
        Timber.i("adapter item log ${data.statusText} with state ${data.state}")
      }
    }

    /**
     * Both helpers post to the root view's queue, so the spinner call runs on a later UI loop
     * pass.
     */
    private fun hideSpinner() = binding.root.post { binding.enSpinnerInterop.hide() }

    private fun showSpinner() = binding.root.post { binding.enSpinnerInterop.show() }
  }

  companion object {
    /**
     * These values are returned by getItemViewType and compared in onCreateViewHolder.
     */
    private const val HEADER_ITEM_VIEW_TYPE = 0
    private const val STATUS_ITEM_VIEW_TYPE = 1
  }
}
