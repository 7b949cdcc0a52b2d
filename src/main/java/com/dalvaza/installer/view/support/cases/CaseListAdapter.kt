/*
 * Lists support cases in a RecyclerView in one of two modes set by updateDataSet: recent cases or
 * search results. The mode applies to the whole adapter, so getItemViewType gives every row the
 * same type and onCreateViewHolder inflates a single layout kind for all rows. Binding fills the
 * case number, status and date from each CaseDetails, and the recent list adds section headers at
 * fixed positions. Each row hands its case to the click callback passed to the constructor.
 */
package com.dalvaza.installer.view.support.cases

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.CaseDetails
import com.dalvaza.installer.utils.DateUtils
import com.dalvaza.installer.utils.support.CaseUtil
import timber.log.Timber
import java.util.ArrayList

/**
 * dataset may be null, and getItemCount then reports zero rows.
 */
class CaseListAdapter(private var dataset: ArrayList<CaseDetails>?, private val clickListener: ((CaseDetails?) -> Unit)) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the holder made by the latest onCreateViewHolder call, only so that it can be returned
     * after the branches.
     */
    private lateinit var holder: RecyclerView.ViewHolder
    /**
     * Positions below this count form the recent section, and the older section starts at this
     * position.
     */
    private val MIN_RECENT_CASES = 2

    companion object {
        val TYPE_RECENT_CASES = 0
        val TYPE_SEARCH_RESULT = 1
    }

    override fun getItemViewType(position: Int): Int {
        // Uses the adapter-wide mode rather than the position, so one list cannot mix the two row
        // kinds.
        return viewType
    }

    private var viewType = TYPE_RECENT_CASES

    /**
     * To update case details in adapter
     */
    fun updateDataSet(dataType: Int, newDataSet: ArrayList<CaseDetails>?) {
        // Type and data change together before the full refresh, so rebinding asks for holders of
        // the new type.
        this.viewType = dataType
        this.dataset = newDataSet
        notifyDataSetChanged()
    }

    private lateinit var context: Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Kept for the string and status lookups in onBindViewHolder, which runs only after a
        // holder has been created.
        context = parent.context
        if(viewType==TYPE_RECENT_CASES) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(
                            R.layout.item_view_case_list,
                            parent,
                            false
                    )
            holder = CaseViewHolder(view)
        } else if(viewType == TYPE_SEARCH_RESULT) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(
                            R.layout.item_case_search_result,
                            parent,
                            false
                    )
            holder = CaseSearchResultsHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CaseSearchResultsHolder) {
            // bind runs before the null check, so a row with a null case still reports null on
            // click.
            holder.bind(dataset?.get(position), clickListener)
            dataset?.get(position)?.let {
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseIdSearchResult).text = CaseUtil.validateValue(it.caseNumber)
                holder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseSearchResultStatus).text = CaseUtil.getCaseStatus(context, it)
                // Rows without a date hide the date view and rows with one show it again, since a
                // recycled view may carry either state.
                it.createdDate?.let {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseDateSearchResult).visibility = View.VISIBLE
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseDateSearchResult).text = CaseUtil.validateValue(DateUtils.formatCaseCreationDate(it.toString()))
                } ?: run {
                    holder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseDateSearchResult).visibility = View.GONE
                }
            }
        } else {
            // Any holder that is not a search result is treated as a recent-cases row.
            val caseHolder = holder as CaseViewHolder
            val model = dataset?.get(position)
            caseHolder.bind(model, clickListener)

            model?.let {
                // Rows without a header hide it, so a recycled row does not keep a stale header.
                if (isShowRecentHeader(position)) {
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseCategory).visibility = View.VISIBLE
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseCategory).text = context.getString(R.string.recent_cases)
                } else if (isShowOlderHeader(position)) {
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseCategory).visibility = View.VISIBLE
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseCategory).text = context.getString(R.string.previous_cases)
                } else {
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseCategory).visibility = View.GONE
                }

                caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseId).text = CaseUtil.validateValue(it.caseNumber)

                // Status is shown only for the first two (recent) rows, for example positions 0
                // and 1, and hidden for the others.
                if (position < MIN_RECENT_CASES) {
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseStatus).visibility = View.VISIBLE
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseStatus).text = CaseUtil.getCaseStatus(context, it)
                } else {
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseStatus).visibility = View.GONE
                }

                // A missing date clears the text, so a recycled row does not keep an earlier
                // case's date.
                it.createdDate?.let {
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseDate).text = CaseUtil.validateValue(DateUtils.formatCaseCreationDate(it.toString()))
                } ?: run {
                    caseHolder.itemView.findViewById<AppCompatTextView>(R.id.tvCaseDate).text = ""
                }
            }
        }
    }

    /**
     * Whether the recent cases header shows at this position
     */
    private fun isShowRecentHeader(size: Int): Boolean {
        // Takes a position despite the parameter name, and only row 0 opens the recent section.
        return size == 0
    }

    /**
     * Whether the previous cases header shows at this position
     */

    private fun isShowOlderHeader(size: Int): Boolean {
        // Position 2 opens the older section: with five cases, rows 0 and 1 are recent and rows 2
        // to 4 sit under the previous cases header.
        return size == MIN_RECENT_CASES
    }

    override fun getItemCount(): Int {
        Timber.i("cases count : ${dataset?.size}")
        // The log runs on every call, and a null dataset counts as zero rows.
        return dataset?.size ?: 0
    }

    /**
     * The listener is replaced on every bind, so a recycled row reports the case it currently
     * shows.
     */
    class CaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CaseDetails?, clickListener: ((CaseDetails?) -> Unit)) {
            itemView.setOnClickListener {
                //Handle click
                clickListener(item)
            }
        }
    }

    /**
     * Uses the same click wiring as CaseViewHolder but is a separate type, so onBindViewHolder can
     * tell the modes apart with an is check.
     */
    class CaseSearchResultsHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(item: CaseDetails?, clickListener: ((CaseDetails?) -> Unit)) {
            itemView.setOnClickListener {
                //Handle click
                clickListener(item)
            }
        }
    }
}
