/*
 * Turns a list of notices into RecyclerView rows, one inflated item_view_notice per entry. Each
 * row shows the notice's HTML-rendered message or, when a small image URL is present, a
 * Picasso-loaded image in its place, plus a reformatted creation date. Link taps inside the text
 * and taps on the image both go to the onLinkClicked callback from the constructor, which
 * onBindViewHolder hands to every holder.
 */
package com.dalvaza.installer.view.support.notice

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.NoticeInfo
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.handleUrlClicks
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

/**
 *Notice details adapter for notice view holder
 */
open class NoticeDetailsAdapter(
    private var data: List<NoticeInfo>?,
    private val onLinkClicked: (url: String) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View holder class displays notice data, bind data with view
     */
    class NoticeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Binding runs in a fixed order: message, link handler, date, then image, so an image
         * hides text shown earlier in the same bind.
         */
        @SuppressLint("CheckResult")
        fun setData(data: NoticeInfo?, onLinkClicked: ((url: String) -> Unit)?) {
            itemView.tag = adapterPosition
            data?.message?.run {
                itemView.findViewById<AppCompatTextView>(R.id.tvNoticeInfo).text =
                    Utility.getHtmlSpan(this)
                itemView.findViewById<AppCompatTextView>(R.id.tvNoticeInfo).isVisible = true
                itemView.findViewById<AppCompatImageView>(R.id.noticeImage).isVisible = false
            }
            itemView.findViewById<AppCompatTextView>(R.id.tvNoticeInfo).handleUrlClicks {
                onLinkClicked?.invoke(it)
            }
            // Parses a timestamp such as 2021-03-04T10:15:00+05:30, which the second pattern
            // renders as text such as "04 Mar 2021, 10:15 AM".
            val dateValue = DateUtils.getDate(data?.createdAt, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
            // Only a successfully parsed date writes to the date view.
            dateValue?.let {
                itemView.findViewById<AppCompatTextView>(R.id.tvNoticeDate).text =
                    DateUtils.DateFormat.get("dd MMM yyyy, hh:mm a").format(it)
            }
            val imageSmUrl = data?.imageSmUrl
            // A non-null small image URL switches the row from text to image mode.
            imageSmUrl?.run {
                itemView.findViewById<AppCompatTextView>(R.id.tvNoticeInfo).isVisible = false
                itemView.findViewById<AppCompatImageView>(R.id.noticeImage).isVisible = true
                // The tap opens imageHref, not the small image URL, and does nothing when
                // imageHref is null.
                itemView.findViewById<AppCompatImageView>(R.id.noticeImage).setOnClickListener {
                    data?.imageHref?.let { url ->
                        onLinkClicked?.invoke(url)
                    }
                }
                // The final scale type depends on the load result: FIT_CENTER on success,
                // CENTER_INSIDE on error.
                Picasso.get().load(this).into(itemView.findViewById(R.id.noticeImage),
                    object : Callback {
                        override fun onSuccess() {
                            itemView.findViewById<AppCompatImageView>(R.id.noticeImage).scaleType =
                                ImageView.ScaleType.FIT_CENTER
                        }

                        override fun onError(ex: java.lang.Exception) {
                            itemView.findViewById<AppCompatImageView>(R.id.noticeImage).scaleType =
                                ImageView.ScaleType.CENTER_INSIDE
                        }
                    })

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NoticeViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_view_notice, parent, false
            )
        )
    }

    /**
     * The position indexes the data list directly, which stays valid only while getItemCount
     * reports that same list's size.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NoticeViewHolder -> holder.setData(data?.get(position), onLinkClicked)
        }
    }

    /**
     * A null list yields zero rows, so binding is never requested.
     */
    override fun getItemCount(): Int = data?.count() ?: 0
}
