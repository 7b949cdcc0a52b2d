/*
 * Shows the walkthrough steps as a checklist in a RecyclerView, one row per item with a number or
 * bullet, text and a checkbox, and reports through onAllItemsChecked whether every row is ticked.
 * onBindViewHolder passes each item to WalkThroughViewHolder.bind, which fills the text and then
 * rewires the checkbox and text click listeners. Ticked rows are stored by layout position in
 * checkedPositions, which all holders share, so a row's state is restored when its view is reused.
 * When walkThroughCompleted is true, every box is shown ticked and disabled.
 */
package com.dalvaza.installer.view.systems.homeownerwalkthrough

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemViewWalkthroughBinding
import com.dalvaza.installer.utils.makeLinks
import timber.log.Timber

class HomeOwnerWalkThroughAdapter(
    val dataSet: List<HomeOwnerWalkThroughItem>,
    val onAllItemsChecked: (isChecked: Boolean) -> Unit,
    val linkClicked: (HomeOwnerWalkThroughItem) -> Unit,
    val walkThroughCompleted: Boolean
) : RecyclerView.Adapter<HomeOwnerWalkThroughAdapter.WalkThroughViewHolder>() {

    /**
     * heading and linkSpan are string resource ids that are resolved in bind. position is the
     * number shown when shouldShowNumber is true; otherwise subTextBulletString is the marker and
     * the index is indented.
     */
    data class HomeOwnerWalkThroughItem(
        val heading: Int,
        val position: Int? = null,
        val shouldShowNumber: Boolean = true,
        val subTextBulletString: Char? = null,
        val isLink: Boolean = false,
        val linkSpan: Int? = null
    )

    private var countIndex = 1
    private var checkedItemCount = 0
    /**
     * This is a set, so ticking the same row twice counts only once; its size is compared with
     * dataSet.size.
     */
    private val checkedPositions = mutableSetOf<Int>()

    inner class WalkThroughViewHolder(private val binding: ItemViewWalkthroughBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(walkThroughItem: HomeOwnerWalkThroughItem) {
            binding.apply {
                setCheckListText(
                    if (walkThroughItem.shouldShowNumber) {
                        walkThroughItem.position.toString()
                    } else {
                        walkThroughItem.subTextBulletString.toString()
                    },
                    root.context.getString(walkThroughItem.heading),
                    if (walkThroughItem.shouldShowNumber) 0
                    else root.context.resources.getDimensionPixelSize(R.dimen.dim_15),
                    if (walkThroughItem.isLink) R.color.dusty_orange else R.color.greyish_brown_80,
                    walkThroughItem.isLink
                )
            }
            setCheckBoxListener(binding)
            setCheckBoxClickListener(binding, walkThroughItem)
        }

        private fun setCheckBoxListener(binding: ItemViewWalkthroughBinding) {
            binding.checkBoxWalkthrough.apply {
                // The old listener is cleared first, so setting isChecked on a reused view does
                // not change checkedPositions or call onAllItemsChecked.
                setOnCheckedChangeListener(null)
                // With the walkthrough completed, every box shows ticked and locked; otherwise
                // each rebind shows the row's last ticked state.
                isChecked = walkThroughCompleted || layoutPosition in checkedPositions
                isEnabled = !walkThroughCompleted
                // Example: with 4 items and positions 0 to 2 ticked, ticking row 3 makes the set
                // size 4 and reports true; unticking any row then reports false.
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) checkedPositions.add(layoutPosition) else checkedPositions.remove(layoutPosition)
                    checkedItemCount = checkedPositions.size
                    if (checkedItemCount == dataSet.size) {
                        Timber.i("All Walk Through Items checked")
                        onAllItemsChecked(true)
                    } else {
                        onAllItemsChecked(false)
                    }
                }
            }
        }

        fun ItemViewWalkthroughBinding.setCheckListText(
            index: String,
            stepText: String?,
            leftPadding: Int,
            textColor: Int,
            isUnderlineText: Boolean
        ) {
            tvCheckListText.setTextColor(
                ContextCompat.getColor(root.context, textColor)
            )
            tvCheckListText.paint?.isUnderlineText = isUnderlineText
            tvCheckListIndex.setPadding(leftPadding, 0, 0, 0)
            tvCheckListIndex.text = "$index."
            tvCheckListText.text = stepText
        }

        private fun setCheckBoxClickListener(
            binding: ItemViewWalkthroughBinding,
            walkThroughItem: HomeOwnerWalkThroughItem
        ) {
            // Non-link rows get a null listener because a reused view may still hold a link row's
            // listener.
            if (walkThroughItem.isLink) {
                binding.tvCheckListText.setOnClickListener {
                    linkClicked(walkThroughItem)
                }
            } else {
                binding.tvCheckListText.setOnClickListener(null)
            }
            // makeLinks receives the resolved linkSpan text paired with a listener that calls
            // linkClicked.
            if (walkThroughItem.linkSpan != null) {
                binding.tvCheckListText.makeLinks(
                    binding.root.context.getString(walkThroughItem.linkSpan) to View.OnClickListener {
                        linkClicked(walkThroughItem)
                    }
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalkThroughViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemViewWalkthroughBinding.inflate(inflater, parent, false)
        return WalkThroughViewHolder(binding)
    }

    override fun onBindViewHolder(holder: WalkThroughViewHolder, position: Int) {
        holder.bind(dataSet[position])
    }

    override fun getItemCount(): Int = dataSet.count()

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Each position is its own view type, so a holder is reused only for the same position.
     */
    override fun getItemViewType(position: Int) = position
}
