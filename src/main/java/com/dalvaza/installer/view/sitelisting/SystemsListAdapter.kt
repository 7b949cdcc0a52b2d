/*
 * Adapts a list of EnSystem records to a RecyclerView of swipeable rows, with an optional loader
 * row after the last system. Callers replace the list through updateSystemListItems, which diffs
 * old against new with SystemsListDiffCallBack and sends only the changes. Setting
 * showBottomLoader inserts or removes that extra row at the position equal to the data size. Each
 * bound row stores its EnSystem in view tags, so the shared click listener and the swipe handlers
 * read the system from the view instead of from a position. Swiping is enabled only when a swipe
 * action listener is supplied.
 */
package com.dalvaza.installer.view.sitelisting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.SiteStage
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.Utility
import java.util.Locale

/**
 * View-type codes returned by getItemViewType; only the fact that they differ matters.
 */
private const val BOTTOM_LOADER_ITEM = 3
private const val SYSTEM_ITEM = 4

class SystemsListAdapter(
    dataset: ArrayList<EnSystem>?,
    private val onClickListener: View.OnClickListener,
    val onSwipeActionButtonClickListener: SwipeActionButtonClickListener?
) : RecyclerView.Adapter<SystemsListAdapter.SystemsViewHolder>() {
    /**
     * A null list is treated as empty in counts and diffs, and other classes can replace it only
     * through updateSystemListItems.
     */
    var dataset: ArrayList<EnSystem>? = dataset
        private set

    /**
     * Held only while attached, so loader changes can be posted to it; while it is null, loader
     * notifications are skipped.
     */
    private var recyclerView: RecyclerView? = null

    var showBottomLoader = false
        set(value) {
            field = value
            // The loader row sits right after the data, so with 10 systems it is inserted or
            // removed at position 10; the notify call is queued on the RecyclerView instead of
            // being made at once.
            if (showBottomLoader) {
                recyclerView?.post { notifyItemInserted(dataset?.size ?: 0) }
            } else {
                recyclerView?.post { notifyItemRemoved(dataset?.size ?: 0) }
            }
        }

    override fun getItemCount(): Int {
        // With the loader shown, 10 systems give 11 items.
        return (dataset?.size ?: 0) + if (showBottomLoader) 1 else 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Cleared so that no later loader update is posted to a RecyclerView this adapter no
        // longer belongs to.
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    fun updateSystemListItems(systemsList: ArrayList<EnSystem>) {
        val diffCallBack = SystemsListDiffCallBack(dataset, systemsList)
        // The diff is computed against the current dataset, and dataset is swapped before dispatch
        // so that rebinds caused by the dispatched updates read the new list; the diff runs on the
        // calling thread.
        val result = DiffUtil.calculateDiff(diffCallBack)
        this.dataset = systemsList
        result.dispatchUpdatesTo(this)
    }

    override fun onBindViewHolder(holder: SystemsViewHolder, position: Int) {
        when (getItemViewType(position)) {
            SYSTEM_ITEM -> {
                // Views are recycled, so each field below is rewritten on every bind; this tag
                // lets the shared click listener recover the system from the clicked layout.
                dataset?.get(position)?.let { enSystem ->
                    holder.itemView.findViewById<ConstraintLayout>(R.id.systemInfoLayout).tag =
                        enSystem
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemName).text =
                        enSystem.systemName


                    holder.itemView.findViewById<TextView>(R.id.tvSystemAddress).text =
                        enSystem.address?.format()

                    // Shows the site id label and the id, or the not-available text when systemId
                    // is zero or negative.
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemId).text =
                        String.format(
                            holder.itemView.context.getString(
                                R.string.site_id
                            ) + ":" + (if (enSystem.systemId > 0) enSystem.systemId.toString() else holder.itemView.context.getString(
                                R.string.na
                            ))
                        )
                    // Reset the icon and the status colour first, since a recycled row may still
                    // show the previous system's warning look.
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivSystemIcon)
                        .background = null

                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemIncomplete)
                        .setTextColor(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.frog_green
                            )
                        )
                    // Default text is the status label; the incomplete-stage branch overwrites it.
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).text =
                        Utility.getSystemStatus(holder.itemView.context, enSystem.status)
                    // Stage values are one-based against Constants.Stage, so complete is
                    // COMPLETE's ordinal plus one. A complete system whose uppercased status is
                    // not NORMAL gets the incomplete icon and pink text; a null status is compared
                    // as the unknown string.
                    if (enSystem.stage == Constants.Stage.COMPLETE.ordinal + 1 && (enSystem.status?.uppercase(Locale.ROOT)
                            ?: holder.itemView.context.getString(R.string.unknown)) != Constants.Status.NORMAL.name) {
                        holder.itemView.findViewById<AppCompatImageView>(R.id.ivSystemIcon)
                            .setBackgroundResource(R.drawable.ic_system_incomplete)
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemIncomplete)
                            .setTextColor(
                                ContextCompat.getColor(
                                    holder.itemView.context,
                                    R.color.warm_pink
                                )
                            )
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).visibility =
                            View.VISIBLE
                    } else if ((enSystem.stage ?: 0) < Constants.Stage.COMPLETE.ordinal + 1) {
                        holder.itemView.findViewById<AppCompatImageView>(R.id.ivSystemIcon)
                            .setBackgroundResource(R.drawable.ic_system_incomplete)
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemIncomplete)
                            .setTextColor(
                                ContextCompat.getColor(
                                    holder.itemView.context,
                                    R.color.warm_pink
                                )
                            )
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemIncomplete).text =
                            "${holder.itemView.context.getString(R.string.incomplete_)}. ${
                                holder.itemView.context.getString(
                                    R.string.stage_info,
                                    enSystem.stage,
                                    holder.itemView.context.getString(
                                        SiteStage.fromValue(
                                            enSystem.stage
                                        ).stringResId
                                    )
                                )
                            }"
                    } else {
                        // Reached for stages past complete, or for complete with NORMAL status.
                        holder.itemView.findViewById<AppCompatImageView>(R.id.ivSystemIcon)
                            .setBackgroundResource(R.drawable.ic_system_complete)
                        holder.itemView.findViewById<AppCompatTextView>(R.id.tvSystemIncomplete)
                            .setTextColor(
                                ContextCompat.getColor(
                                    holder.itemView.context,
                                    R.color.frog_green
                                )
                            )
                    }
                    // Green cloud only for a locally stored system with no pending offline
                    // creation or update.
                    holder.itemView.findViewById<AppCompatImageView>(R.id.ivSyncStatus)
                        .setImageResource(
                            if (enSystem.isLocallyStored && !enSystem.createdOffline && !enSystem.updatedOffline)
                                R.drawable.ic_cloud_on_green
                            else
                                R.drawable.ic_cloud_off
                        )

                    // The swipe button handlers read the system from this tag.
                    holder.itemView.findViewById<SwipeLayout>(R.id.swipeView)?.tag = enSystem
                }
            }
            // The loader row has nothing to bind.
            BOTTOM_LOADER_ITEM -> {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemsViewHolder {
        return when (viewType) {

            SYSTEM_ITEM -> {
                SystemsViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_swipe_list_item, parent, false
                    ),
                    onClickListener = onClickListener
                )
            }
            // Loader rows use the footer layout and get no click listener.
            BOTTOM_LOADER_ITEM -> {
                SystemsViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_view_footer_loader, parent, false)
                )

            }
            else -> {
                SystemsViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.layout_swipe_list_item, parent, false
                    )
                )
            }
        }
    }


    /**
     * Inner so it can read the adapter's swipe listener. Listeners are set once when the holder is
     * created and find the current system through the swipeView tag, so they still act on the
     * right system after the holder is rebound.
     */
    inner class SystemsViewHolder(view: View, onClickListener: View.OnClickListener? = null) :
        RecyclerView.ViewHolder(
            view
        ) {
        init {

            onClickListener?.let { listener ->
                itemView.findViewById<ConstraintLayout>(R.id.systemInfoLayout)
                    .setOnClickListener(listener)
            }
            if (onSwipeActionButtonClickListener != null) {

                itemView.findViewById<SwipeLayout>(R.id.swipeView)?.apply {
                    showMode = SwipeLayout.ShowMode.LayDown
                    // The action layout lies under the row and is revealed by dragging from the
                    // right edge.
                    addDrag(SwipeLayout.DragEdge.Right, findViewById(R.id.trSwipeActionLayout))
                    // Each button reports the bound system, the SwipeLayout and the action
                    // pressed; nothing is reported when the tag is not an EnSystem.
                    findViewById<RelativeLayout>(R.id.rlDirection)?.setOnClickListener {
                        (itemView.findViewById(R.id.swipeView) as? SwipeLayout)?.tag?.let {
                            (it as? EnSystem)?.let { enSystem ->
                                onSwipeActionButtonClickListener?.onActionButtonClicked(
                                    enSystem, itemView.findViewById(R.id.swipeView), SwipeActions.DIRECTIONS
                                )
                            }
                        }
                    }
                    findViewById<RelativeLayout>(R.id.rlSync)?.setOnClickListener {
                        (itemView.findViewById(R.id.swipeView) as? SwipeLayout)?.tag?.let {
                            (it as? EnSystem)?.let { enSystem ->
                                onSwipeActionButtonClickListener?.onActionButtonClicked(
                                    enSystem, itemView.findViewById(R.id.swipeView), SwipeActions.SYNC
                                )
                            }
                        }
                    }
                }
            } else {
                // With no listener, rows cannot be swiped.
                itemView.findViewById<SwipeLayout>(R.id.swipeView).isSwipeEnabled = false
            }
        }
    }

    fun clearAllItems() {
        updateSystemListItems(arrayListOf())
    }

    override fun getItemViewType(position: Int): Int {
        // Elvis binds tighter than ==, so position is compared with the data size, and only the
        // row just past the data is the loader.
        return if (showBottomLoader && position == dataset?.size ?: 0)
            BOTTOM_LOADER_ITEM
        else SYSTEM_ITEM
    }

    interface SwipeActionButtonClickListener {
        fun onActionButtonClicked(enSystem: EnSystem, swipeView: SwipeLayout, type: SwipeActions)
    }

    enum class SwipeActions {
        DIRECTIONS, SYNC
    }
}
