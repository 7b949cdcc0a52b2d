/*
 * Turns a tariff's periods into editable time-of-use rows in a ListView, each with a start hour,
 * an end hour and a rate. The constructor sorts the periods and builds the row items once. getView
 * binds each row and wires its spinners, rate field and remove button to write back into those
 * items. User edits and removals end with ChangeListener.onChange being called.
 */
package com.dalvaza.installer.view.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Period
import com.dalvaza.installer.model.data.TimeOfUsePeriodItem
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.TariffUtility

import java.util.Collections
import java.util.Comparator
import java.util.Locale

class TariffTimeOfUsePeriodsListAdapter(private val mContext: Context, periods: ArrayList<Period>, private var mListener: ChangeListener) : BaseAdapter() {
    /**
     * Row items built by the constructor; rows read and write them by position, and the remove
     * button shrinks this list.
     */
    private val mItems = ArrayList<TimeOfUsePeriodItem>()
    /**
     * Flags reset by every getView call; only index 0 is read, by the rate watcher.
     */
    private lateinit var mUpdatingViews: Array<Boolean>

    init {
        // sort periods by start time
        if (!periods.isEmpty())
            // Sorting happens in place on the caller's list. Ascending start order is what lets
            // each row end just before the next period's start.
            Collections.sort(periods, object : Comparator<Period> {
                override fun compare(period: Period, period2: Period): Int {
                    return period.start - period2.start
                }
            })

        for (i in periods.indices){
            val period = periods[i]
            // Filler periods produce no row, but they still serve as the next period that closes
            // the one before them.
            if (period.isFiller()) continue
            // Only a positive rate is formatted, with two decimals and US digits, so 0.5 becomes
            // "0.50". A null or non-positive rate gives null.
            val rate: String? = if ((period.rate ?: 0.0) > 0) String.format(
                Locale.US, "%.2f",
                java.lang.Float.valueOf(period.rate.toString())
            ) else null

            // A non-filler last period has no successor to end it, so it gets no row and the
            // improper-data toast is shown instead. Any failure while showing the toast is only
            // printed.
            if (i + 1 >= periods.size) {
                val errorIfPeriodNotCorrect =
                    mContext.getString(R.string.Tariff_data_is_improper_please_correct_the_data_before_saving)
                try {
                    if (!TextUtils.isEmpty(errorIfPeriodNotCorrect)) {
                        Toast.makeText(mContext, errorIfPeriodNotCorrect, Toast.LENGTH_LONG).show()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            } else {
                // The row ends one hour before the next start: starts 360 and 720 give from 6 and
                // to 11.
                mItems.add(
                    TimeOfUsePeriodItem(
                        period.start / 60,
                        periods.get(i + 1).start / 60 - 1, rate
                    )
                )
            }
        }
    }

    /**
     * Caches a row's views. Its listeners are attached only once, so boundPosition tells them
     * which item the recycled row currently shows.
     */
    class ViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.indexTitle)
        val from: Spinner = view.findViewById(R.id.from)
        val to: Spinner = view.findViewById(R.id.to)
        val rate: EditText = view.findViewById(R.id.rate)
        val remove: ImageButton = view.findViewById(R.id.remove)
        val tvTouEditMoneyUnit: TextView = view.findViewById(R.id.tvTouEditMoneyUnit)
        var boundPosition: Int = 0
    }

    override fun getCount(): Int {
        return mItems.size
    }

    override fun getItem(i: Int): Any {
        return mItems.get(i)
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    override fun getView(position: Int, converView: View?, parent: ViewGroup?): View {
        // resetting update indicators
        mUpdatingViews = arrayOf(true, true, true)
        var view = converView
        var holder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.rv_item_view_time_periods, null)
            holder = ViewHolder(view)
            holder.rate.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // The setText done while binding fires this with the flag still true, so that text
                // is not stored. After that the flag is false, and typed text is stored on the
                // bound item and reported.
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!mUpdatingViews[0]) {
                        mItems.get(holder.boundPosition).rate = text.toString()
                        mListener.onChange()
                    }
                    mUpdatingViews[0] = false
                }

            })
            holder.from.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parentView: AdapterView<*>?, selectedItemView: View?,
                    selectedIndex: Int, id: Long
                ) {
                    // The spinner index is stored as the from value, the same value getView passes
                    // to setSelection; the to spinner below works the same way.
                    mItems.get(holder.boundPosition).from = selectedIndex
                    mListener.onChange()
                }
            }
            holder.to.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parentView: AdapterView<*>?, selectedItemView: View?,
                    selectedIndex: Int, id: Long
                ) {
                    mItems.get(holder.boundPosition).to = selectedIndex
                    mListener.onChange()
                }
            }

            // The spinners are filled here, before getView sets their selections.
            TariffUtility.initTimeSpinner(mContext, holder.from, true)
            TariffUtility.initTimeSpinner(mContext, holder.to, false)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }

        // Must be set before the setText and setSelection calls below, because those can fire the
        // listeners that read it.
        holder.boundPosition = position
        val item = mItems.get(position)
        holder.title.text = mContext.getString(R.string.period_number, position + 1)
        holder.rate.setText(item.formatedRate)
        holder.rate.setSelection(item.formatedRate.length)
        holder.from.setSelection(item.from)
        holder.to.setSelection(item.to)

        // The money unit label takes the rate-per-kWh text with its dollar sign replaced by the
        // configured currency code.
        val currencyText =
            holder.tvTouEditMoneyUnit.context.getString(R.string.rate_per_kWh).replace(
                "\$",
                Constants.CURRENCY_CODE
            )
        holder.tvTouEditMoneyUnit.text = currencyText

        // A new click listener is set on every bind and removes the item at the position of this
        // getView call.
        holder.remove.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    mItems.removeAt(position)
                    notifyDataSetChanged()

                    // resize the list so that it fits its remaining rows
                    val listView = parent as ListView
                    // The ListView height is recomputed from every row measured unconstrained plus
                    // the dividers between them. For example, three 100 px rows with a 2 px
                    // divider give 304. A parent that is not a ListView throws, and the catch
                    // below only prints it.
                    val listAdapter: ListAdapter? = listView.adapter
                    var totalHeight = 0
                    listAdapter?.let {
                        val items = listAdapter.count
                        for (i in 0 until items) {
                            val listItem = listAdapter.getView(i, null, listView)
                            listItem.measure(0, 0)
                            totalHeight += listItem.measuredHeight
                        }
                        val params = listView.layoutParams
                        params.height = (totalHeight + listView.dividerHeight * (listAdapter.count - 1))
                        listView.layoutParams = params
                        listView.requestLayout()
                    }
                    mListener.onChange()
                }catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })

        // A lone row hides its remove button, so the last remaining period cannot be removed from
        // here.
        if (count == 1) {
            holder.remove.visibility = View.GONE
        } else {
            holder.remove.visibility = View.VISIBLE
        }
        return view!!
    }

    interface ChangeListener {
        fun onChange()
    }
}
