/*
 * Shows user-guide step texts in a RecyclerView, each row with a step number, the text and an
 * optional sub-text. Four known breaker and DC steps get their own sub-text and a hidden number.
 * On page 1, the numbers of rows after the first two are lowered by the count of those known
 * steps.
 */
package com.dalvaza.installer.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvaza.installer.R
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.tvNumber: TextView get() = findViewById(R.id.tvNumber)
/**
 * Each of these properties runs findViewById on every access instead of caching the view.
 */
private val View.tvStatus: TextView get() = findViewById(R.id.tvStatus)
private val View.tvSubStatus: TextView get() = findViewById(R.id.tvSubStatus)

open class UserGuideAdapter(
    private var data: List<String>?,
    private var page : Int
):RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Starts as the constructor's page and can be changed later; each bind reads it to choose the
    // numbering rule.
    var pageNo = page
    // Set in onCreateViewHolder, which runs before any bind, so onBindViewHolder can use it.
    private lateinit var context:Context

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return data?.size ?:0;
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UserGuideViewHolder) {
            val item = data?.get(position) ?: null
            val mycontext = context
            val userPage = pageNo
            item?.let {
                holder.itemView.tvStatus.text = item
                // The dead-front step gets its own sub-text. Every other item starts with an empty
                // one, which the table below may replace.
                holder.itemView.tvSubStatus.text =
                    if (item == mycontext.getString(R.string.remove_epower_deadfront)) {
                        mycontext.getString(R.string.remove_epower_deadfront_sub_text)
                    } else {
                        ""
                    }
                // Rebuilt from string resources on each bind and maps four step texts to their
                // sub-texts.
                val dict = hashMapOf<String, String>(
                    mycontext.getString(R.string.open_encharge_breaker) to mycontext.getString(
                        R.string.open_encharge_breaker_sub_text
                    ),
                    mycontext.getString(R.string.open_main_breaker) to mycontext.getString(R.string.open_main_breaker_sub_text),
                    mycontext.getString(R.string.open_transformer_breaker) to mycontext.getString(
                        R.string.open_transformer_breaker_sub_text
                    ),
                    mycontext.getString(R.string.turn_off_dc) to mycontext.getString(R.string.turn_off_dc_sub_text)
                )

                // Known steps show their sub-text and hide the number. On page 1, later rows
                // subtract the table size, so position 6 shows 6 + 1 - 4 = 3. Otherwise the number
                // is the position plus one.
                if (dict.containsKey(item)) {
                    holder.itemView.tvSubStatus.text = dict[item]
                    holder.itemView.tvNumber.visibility = View.INVISIBLE
                } else if (userPage == 1 && holder.adapterPosition>1) {
                    holder.itemView.tvNumber.text = (holder.adapterPosition + 1-dict.count()).toString()
                }
                else{
                    holder.itemView.tvNumber.text = (holder.adapterPosition + 1).toString()
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_user_guide_dialog, parent, false)
        return UserGuideViewHolder(view, parent.context)
    }

    class UserGuideViewHolder(view: View, context: Context) : RecyclerView.ViewHolder(view)

}
