/*
 * Shows a list of UserGuide entries as rows built from ItemUserGuideDialogBinding. For each row,
 * onBindViewHolder passes the entry, the stored page number and the listener to the holder's
 * setData. setData sets the heading, the optional sub-text and the bullet number or its spacing.
 * It also handles a check box mode that hides the other text views, and an optional tappable link.
 * The listener is called from two places: the link's ClickableSpan and the check box's change
 * listener.
 */
package com.dalvaza.installer.view.systems.daltenor

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.databinding.ItemUserGuideDialogBinding
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.makeLinks
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.systems.meter.MeterNegativeReadingTipsAdapter
import timber.log.Timber

class UserGuideAdapter(private var data: List<UserGuide>?, private var page: Int, private var onClickListener: BaseFragment.OnClickListener?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    private var pageNo: Int = page

    class UserGuideViewHolder(private val binding: ItemUserGuideDialogBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Wraps the whole resource string in one ClickableSpan. A tap calls the listener's onClick
         * only when the tapped widget has a context, and it is logged either way.
         */
        private fun setLink(onClickListener: BaseFragment.OnClickListener?): SpannableString {
            val tempTitle = SpannableString(binding.root.context.getString(R.string.view_manual_override_switch))
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    widget.context?.let {
                        onClickListener?.onClick()
                    }
                    Timber.i("Know more clicked, show picture")
                }
            }
            tempTitle.setSpan(clickableSpan, 0, tempTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            return tempTitle
        }

        /**
         * A null entry changes nothing, so the row keeps whatever an earlier bind set on these
         * views. The heading goes through the HTML parser: subTextBulletString "a" with heading
         * "Turn off" becomes "(a) Turn off".
         */
        fun setData(data: UserGuide?, page: Int, onClickListener: BaseFragment.OnClickListener?) {
            data?.let { userGuideAdapter ->
                binding.tvStatus.text = Utility.getHtmlSpan(
                    if (userGuideAdapter.subTextBulletString == null) "${userGuideAdapter.heading}" else
                        "(${userGuideAdapter.subTextBulletString}) ${userGuideAdapter.heading}"
                )
                // The links are applied only after the heading text above has been set.
                userGuideAdapter.headingLinks?.let {
                    binding.tvStatus.makeLinks(
                        *it.toTypedArray()
                    )
                }
                // Both branches set visibility and text, so a reused row never keeps sub-text from
                // an earlier entry.
                userGuideAdapter.subText?.let {
                    binding.tvSubStatus.visibility = View.VISIBLE
                    binding.tvSubStatus.text = it
                } ?: run {
                    binding.tvSubStatus.visibility = View.GONE
                    binding.tvSubStatus.text = null
                }

                // With hideBulletNumber true the number is GONE and takes no space, and the left
                // margin becomes 24. With it false the number is INVISIBLE, so it keeps its width
                // and the text lines up with numbered rows. setMargins takes pixels, and the top
                // margin is 8 in both cases.
                if (!userGuideAdapter.shouldShowNumber) {
                    val hideBulletNumber = data.hideBulletNumber
                    binding.tvNumber.visibility = if(hideBulletNumber) View.GONE else View.INVISIBLE
                    binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        setMargins(leftMargin, 8, rightMargin, bottomMargin)
                    }
                    if(hideBulletNumber) {
                        binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                            setMargins(24, topMargin, rightMargin, bottomMargin)
                        }
                    }
                } else binding.tvNumber.text = userGuideAdapter.position?.toString()

                // This block comes after the text and number code on purpose, because it hides the
                // link, sub-status, status and number views whatever those steps set.
                if(userGuideAdapter.showCheckBox) {
                    binding.root.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        setMargins(24, topMargin, rightMargin, bottomMargin)
                    }
                    binding.checkBox.visibility = View.VISIBLE
                    binding.checkBox.text = "${userGuideAdapter.checkBoxText}"
                    binding.checkBox.setTypeface(null, Typeface.BOLD);
                    binding.tvLink.visibility = View.GONE
                    binding.tvSubStatus.visibility = View.GONE
                    binding.tvStatus.visibility = View.GONE
                    binding.tvNumber.visibility = View.GONE
                } else {
                    binding.checkBox.visibility = View.GONE
                }

                // The link and the check box callback are wired only when a listener exists. A
                // null showLink leaves tvLink as it was, and showLink true shows the link even in
                // check box mode.
                onClickListener?.let { it ->
                    userGuideAdapter.showLink?.let {  showLink ->
                        if(showLink) {
                            binding.tvLink.visibility = View.VISIBLE
                            binding.tvLink.text = setLink(onClickListener)
                            // A ClickableSpan gets taps only when the TextView has a movement
                            // method.
                            binding.tvLink.movementMethod = MeterNegativeReadingTipsAdapter.CustomMovementMethod()
                        } else {
                            binding.tvLink.visibility = View.GONE
                        }
                    }
                    if (userGuideAdapter.showCheckBox) {
                        // Each toggle passes the new checked state to the listener's
                        // onCheckBoxChecked.
                        binding.checkBox.setOnCheckedChangeListener { _, isChecked ->
                            it.onCheckBoxChecked(isChecked)
                        }

                    }
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val binding = ItemUserGuideDialogBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return  UserGuideViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // onCreateViewHolder only ever makes UserGuideViewHolder, so this branch handles every
        // holder.
        when (holder) {
            is UserGuideViewHolder -> {
                holder.setData(data?.get(position), pageNo, onClickListener)
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so onBindViewHolder is then never called.
        return data?.size ?: 0
    }
}
