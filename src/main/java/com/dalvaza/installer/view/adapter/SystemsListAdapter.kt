/*
 * Feeds a RecyclerView with a list of EnSystem rows and, when showBottomLoader is set, one extra
 * loading footer after the last system. getItemCount and getItemViewType pick the row kind (3 for
 * the footer, 4 for a system), onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills system rows with name, address, site id, stage or status text and a sync
 * icon. Each bound row stores its EnSystem in view tags. The swipe buttons read the system back
 * from the swipe layout's tag and pass it, with a SwipeActions value, to
 * onSwipeActionButtonClickListener. A null dataset is shown as an empty list.
 */
package com.dalvaza.installer.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeLayout.DragEdge.Right
import com.daimajia.swipe.SwipeLayout.ShowMode.LayDown
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SiteStage
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility

/**
 * Takes the list, the tap handler for a row's info area and the handler for the swipe-revealed
 * buttons; all three are mutable and may be null.
 */
class SystemsListAdapter(
    var dataset: ArrayList<EnSystem>?,
    var onClickListener: View.OnClickListener?,
    var onSwipeActionButtonClickListener: SwipeActionButtonClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true, one footer row is added after the data; this is a plain property, so changing it
     * does not notify the adapter and the caller must refresh the list.
     */
    var showBottomLoader: Boolean = false

    override fun getItemCount(): Int {
        return if (showBottomLoader) {
            1 + (dataset?.size ?: 0)
        } else {
            dataset?.size ?: 0
        }
    }

    /**
     * The footer sits at index dataset size. With 5 systems and the loader on, the count is 6 and
     * position 5 gets type 3; every other position, and every position when the loader is off,
     * gets 4.
     */
    override fun getItemViewType(position: Int): Int {
        if (showBottomLoader) {
            when (position) {
                dataset?.size ?: 0 -> {
                    return 3
                }
            }
        }
        return 4
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only builds SystemsViewHolder; footer rows
        // (type 3) get nothing bound.
        holder as SystemsViewHolder
        if (getItemViewType(position) == 4) {
            dataset?.get(position)?.let { system: EnSystem ->
                with(holder.itemView) {
                    // The tag carries the system to whoever handles taps on this layout, since the
                    // click listener receives only the view.
                    findViewById<ConstraintLayout>(R.id.systemInfoLayout).tag = system
                    findViewById<AppCompatTextView>(R.id.tvSystemName).text = system.systemName
                    findViewById<AppCompatTextView>(R.id.tvSystemAddress).text = system.address?.format()
                    // A systemId of 0 or below shows the not-available string after the site id
                    // label; 42 gives the label followed by ":42".
                    findViewById<AppCompatTextView>(R.id.tvSystemId).text = String.format(
                        "${context.getString(R.string.site_id)}:${
                            if (system.systemId > 0) system.systemId.toString() else holder.itemView.context.getString(
                                R.string.na
                            )
                        }"
                    )
                    // Icon background and status colour are reset to their defaults first, because
                    // recycled holders keep whatever the previous row set.
                    findViewById<AppCompatImageView>(R.id.ivSystemIcon).background = null
                    findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.frog_green
                        )
                    )
                    // The status text from Utility.getSystemStatus is the default, and the branch
                    // below replaces it for systems before the complete stage. Stages are compared
                    // with COMPLETE.ordinal + 1, so stage numbers run one above the enum ordinals.
                    // A null status becomes the unknown string before it is compared with NORMAL.
                    findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).text =
                        Utility.getSystemStatus(holder.itemView.context, system.status)
                    // A completed system whose status is not normal is still flagged as incomplete
                    if (system.stage == Constants.Stage.COMPLETE.ordinal + 1 && (system.status?.uppercase()
                            ?: holder.itemView.context.getString(R.string.unknown)) != Constants.Status.NORMAL.name
                    ) {
                        findViewById<AppCompatImageView>(R.id.ivSystemIcon).setBackgroundResource(
                            R.drawable.ic_system_incomplete
                        )
                        findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.warm_pink
                            )
                        )
                        findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).visibility =
                            View.VISIBLE
                    } else if ((system.stage ?: 0) < Constants.Stage.COMPLETE.ordinal + 1) {
                        // A null stage counts as 0, so it always lands in this incomplete branch.
                        findViewById<AppCompatImageView>(R.id.ivSystemIcon).setBackgroundResource(
                            R.drawable.ic_system_incomplete
                        )
                        findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.warm_pink
                            )
                        )
                        // The text becomes the incomplete label, then ". ", then stage_info filled
                        // with the stage number and the SiteStage name looked up from that number.
                        findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).text =
                            context.getString(R.string.incomplete_) +
                                    ". " + context.getString(
                                R.string.stage_info,
                                system.stage,
                                context.getString(SiteStage.fromValue(system.stage).stringResId)
                            )
                    } else {
                        // Reached for a complete stage with NORMAL status, and for any stage above
                        // complete.
                        findViewById<AppCompatImageView>(R.id.ivSystemIcon).setBackgroundResource(
                            R.drawable.ic_system_complete
                        )
                        findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.frog_green
                            )
                        )
                    }
                    // Green cloud only when the system is stored locally and was neither created
                    // nor updated offline; any other combination shows the cloud-off icon.
                    findViewById<AppCompatImageView>(R.id.ivSyncStatus)
                        .setImageResource(
                            if (system.isLocallyStored && !system.createdOffline && !system.updatedOffline) {
                                R.drawable.ic_cloud_on_green
                            } else {
                                R.drawable.ic_cloud_off
                            }

                        )
                    // SwipeButtonClickListener reads the system back from this tag at click time;
                    // the ?. leaves layouts without a swipeView untouched.
                    findViewById<SwipeLayout>(R.id.swipeView)?.tag = system
                }
            }
        }
    }

    /**
     * Footer rows get no click listener, so the holder never looks for systemInfoLayout in the
     * footer layout; unknown view types fall back to the swipe row without a listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            3 -> {
                return SystemsViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_view_footer_loader,
                        parent,
                        false
                    ),
                    null
                )
            }
            4 -> {
                return SystemsViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_swipe_list_item,
                        parent,
                        false
                    ),
                    onClickListener
                )
            }
            else -> {
                return SystemsViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_swipe_list_item,
                        parent,
                        false
                    ),
                    null
                )
            }
        }
    }

    /**
     * Inner so that its swipe listener can reach the adapter's onSwipeActionButtonClickListener.
     * Listener and swipe setup runs once per inflated view, not on each bind, so per-row data
     * belongs in onBindViewHolder.
     */
    inner class SystemsViewHolder(view: View, listener: View.OnClickListener?) :
        RecyclerView.ViewHolder(view) {
        init {
            listener?.let {
                itemView.findViewById<ConstraintLayout>(R.id.systemInfoLayout)
                    .setOnClickListener(listener)
            }
            // Only layouts that contain a swipeView get swipe setup, which lets the footer holder
            // skip it.
            if (itemView.findViewById<SwipeLayout?>(R.id.swipeView) != null) {
                itemView.findViewById<SwipeLayout>(R.id.swipeView).showMode = LayDown
                // Dragging from the right edge reveals rlFlagContainer beneath the row in LayDown
                // mode.
                itemView.findViewById<SwipeLayout>(R.id.swipeView).addDrag(
                    Right,
                    itemView.findViewById<SwipeLayout>(R.id.swipeView)
                        .findViewById(R.id.rlFlagContainer)
                )
                itemView.findViewById<SwipeLayout>(R.id.swipeView)?.apply {
                    // The direction button is wired to code 0 and sync to code 1;
                    // SwipeButtonClickListener maps these codes to SwipeActions.
                    findViewById<RelativeLayout>(R.id.rlDirection)?.setOnClickListener(
                        SwipeButtonClickListener(
                            0
                        )
                    )
                    findViewById<RelativeLayout>(R.id.rlSync)?.setOnClickListener(
                        SwipeButtonClickListener(
                            1
                        )
                    )
                }
            }
        }

        private inner class SwipeButtonClickListener(private val action: Int) :
            View.OnClickListener {

            override fun onClick(view: View?) {
                // Codes other than 0 and 1 throw.
                val action = when (action) {
                    0 -> SwipeActions.DIRECTIONS
                    1 -> SwipeActions.SYNC
                    else -> {
                        throw NullPointerException()
                    }
                }
                // The system is read when the click happens, not captured at setup, because the
                // holder is rebound to other systems as rows recycle; without an EnSystem tag the
                // click does nothing.
                val system =
                    itemView.findViewById<SwipeLayout?>(R.id.swipeView)?.tag as? EnSystem
                system?.let {
                    onSwipeActionButtonClickListener!!.onActionButtonClicked(
                        system,
                        itemView.findViewById(R.id.swipeView),
                        action
                    )
                }

            }
        }
    }

    /**
     * Action reported by the swipe buttons: DIRECTIONS for rlDirection, SYNC for rlSync.
     */
    enum class SwipeActions {
        DIRECTIONS,
        SYNC
    }

    /**
     * Implemented by the list's owner to act on a swipe button tap; it receives the row's system
     * and its SwipeLayout.
     */
    interface SwipeActionButtonClickListener {
        fun onActionButtonClicked(
            system: EnSystem, swipeView: SwipeLayout, action: SwipeActions
        )
    }
}
