/*
 * Binds a list of CaseDetails to RecyclerView rows, in either a grouped case-list layout or a
 * search-result layout, and reports taps through clickListener. getItemViewType gives every row
 * the adapter-wide viewType. onCreateViewHolder inflates the matching layout and keeps the
 * parent's Context. onBindViewHolder then fills the row according to the holder's class, and in
 * the case list only positions below MIN_RECENT_CASES show a status.
 */
package com.dalvaza.installer.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.CaseDetails
import com.dalvaza.installer.utils.DateUtils
import timber.log.Timber
import android.widget.TextView

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.tvCaseCategory: TextView get() = findViewById(R.id.tvCaseCategory)
/**
 * Each access runs findViewById on the row again, so no view reference is cached between binds.
 */
private val View.tvCaseDate: TextView get() = findViewById(R.id.tvCaseDate)
private val View.tvCaseDateSearchResult: TextView get() = findViewById(R.id.tvCaseDateSearchResult)
private val View.tvCaseId: TextView get() = findViewById(R.id.tvCaseId)
private val View.tvCaseIdSearchResult: TextView get() = findViewById(R.id.tvCaseIdSearchResult)
private val View.tvCaseSearchResultStatus: TextView get() = findViewById(R.id.tvCaseSearchResultStatus)
private val View.tvCaseStatus: TextView get() = findViewById(R.id.tvCaseStatus)

class CaseListAdapter(
    var dataset: ArrayList<CaseDetails>?,
    private val clickListener: (caseDetails: CaseDetails?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Set in onCreateViewHolder, which RecyclerView calls before any bind, so it is ready when
    // onBindViewHolder reads the header strings.
    private lateinit var context: Context
    // Cases before this position are shown as recent, the rest as previous
    private val MIN_RECENT_CASES: Int = 2
    // Returned for every position, so all rows of one adapter share one layout: 0 selects the
    // case-list row and 1 the search-result row.
    private var viewType: Int = 0
    private lateinit var holder: RecyclerView.ViewHolder

    override fun getItemCount(): Int {
        Timber.i("cases count : ${dataset?.size}")
        return dataset?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    // Chooses the binding by holder class rather than by viewType, so it always matches what
    // onCreateViewHolder built.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CaseSearchResultsHolder) {
            val caseDetails: CaseDetails? = dataset?.get(position)
            // The lambda captures this bind's item, so a recycled row reports the case it
            // currently shows.
            holder.itemView.setOnClickListener {
                clickListener(caseDetails)
            }

            dataset?.get(position)?.let {
                holder.itemView.apply {
                    tvCaseIdSearchResult.text = validateValue(it.caseNumber)
                    tvCaseSearchResultStatus.text = validateValue(it.customerStatus)
                    // Visibility is set on both paths because rows are recycled, and a row reused
                    // after a dated case would otherwise keep showing its old date.
                    if (it.createdDate != null) {
                        tvCaseDateSearchResult.visibility = View.VISIBLE
                        tvCaseDateSearchResult.text =
                            validateValue(DateUtils.formatCaseCreationDate(it.createdDate.toString()))
                    } else {
                        tvCaseDateSearchResult.visibility = View.GONE
                    }
                }
            }
        } else {
            holder as CaseViewHolder
            val caseDetails: CaseDetails? = dataset?.get(position)
            holder.itemView.setOnClickListener {
                clickListener(caseDetails)
            }
            caseDetails?.let {
                // With MIN_RECENT_CASES at 2, position 0 gets the recent header and position 2 the
                // previous header, while positions 1 and 3 onward get none. Every branch sets
                // visibility so that a reused header row loses its label.
                if (position == 0) {
                    holder.itemView.tvCaseCategory.visibility = View.VISIBLE
                    holder.itemView.tvCaseCategory.text = context.getString(R.string.recent_cases)
                } else if (position == MIN_RECENT_CASES) {
                    holder.itemView.tvCaseCategory.visibility = View.VISIBLE
                    holder.itemView.tvCaseCategory.text =
                        context.getString(R.string.previous_cases)
                } else {
                    holder.itemView.tvCaseCategory.visibility = View.GONE
                }
                holder.itemView.apply {
                    tvCaseId.text = validateValue(it.caseNumber)
                    // Only positions 0 and 1 show a status: position 1 shows it and position 3
                    // hides it.
                    if (position < MIN_RECENT_CASES) {
                        tvCaseStatus.visibility = View.VISIBLE
                        tvCaseStatus.text = validateValue(it.customerStatus)
                    } else {
                        tvCaseStatus.visibility = View.GONE
                    }

                    if (it.createdDate != null) {
                        tvCaseDate.text = validateValue(
                            DateUtils.formatCaseCreationDate(
                                it.createdDate.toString()
                            )
                        )
                    } else {
                        // Clears any date left over from the row's earlier item.
                        tvCaseDate.text = ""
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        context = parent.context

        // The attach flag is false because RecyclerView adds the row to the parent itself.
        if (viewType == 0) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_view_case_list, parent, false)
            holder = CaseViewHolder(view)
        } else if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_case_search_result, parent, false)
            holder = CaseSearchResultsHolder(view)
        }

        return holder
    }

    // A non-null value comes back as the same text through toString().
    fun validateValue(value: String?): String {
        if (value != null) {
            value == ""
        }
        return value.toString()
    }

    class CaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class CaseSearchResultsHolder(view: View) : RecyclerView.ViewHolder(view)

}
