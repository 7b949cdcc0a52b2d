/*
 * Lets the user edit one day's time-of-use tariff. The day arrives as JSON in the arguments, and
 * its flags, force-charge window and off-peak rate fill the form. Its periods feed a list adapter
 * and a chart. Edits in the list or the rate field run updatePeriods, which validates the rows,
 * rebuilds the day's period list from the adapter rows plus filler periods at the off-peak rate,
 * and then redraws the chart. Checkboxes and time spinners write straight into the shared mDay,
 * and their listeners are attached only after the form is filled.
 */
package com.dalvaza.installer.view.rates

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.dalvaza.installer.R
import com.dalvaza.installer.view.adapter.DayPeriodsChart
import android.widget.ListView
import android.widget.LinearLayout
import com.dalvaza.installer.model.data.Day
import com.dalvaza.installer.model.data.Period
import com.dalvaza.installer.model.data.TimeOfUsePeriodItem
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.view.adapter.TariffTimeOfUsePeriodsListAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.google.gson.Gson

import java.util.Locale


import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * Each lookup calls requireView, so these accessors throw unless the fragment's view exists; they
 * are file-private, which is why the handler file declares its own copies.
 */
private val Fragment.cbAllowChargeGrid: CheckBox
    get() = requireView().findViewById(R.id.cbAllowChargeGrid)

private val Fragment.cbAllowDischarging: CheckBox
    get() = requireView().findViewById(R.id.cbAllowDischarging)

private val Fragment.spForceChargeFrom: Spinner
    get() = requireView().findViewById(R.id.spForceChargeFrom)

private val Fragment.spForceChargeTo: Spinner
    get() = requireView().findViewById(R.id.spForceChargeTo)

private val Fragment.spForceCharge: CheckBox
    get() = requireView().findViewById(R.id.spForceCharge)

private val Fragment.tvBaseRateUnit: TextView
    get() = requireView().findViewById(R.id.tvBaseRateUnit)

private val Fragment.etOffPeakRate: AppCompatEditText
    get() = requireView().findViewById(R.id.etOffPeakRate)

private val Fragment.tiuToolbar: EnToolbar
    get() = requireView().findViewById(R.id.tiuToolbar)

private val Fragment.fabAdd: FloatingActionButton
    get() = requireView().findViewById(R.id.fabAdd)

private val Fragment.tvTitle: TextView
    get() = requireView().findViewById(R.id.tvTitle)

private val Fragment.forceChargeContainer: LinearLayout
    get() = requireView().findViewById(R.id.forceChargeContainer)

private val Fragment.lvPeriods: ListView
    get() = requireView().findViewById(R.id.lvPeriods)

private val Fragment.activity_time_of_use_section: DayPeriodsChart
    get() = requireView().findViewById(R.id.activity_time_of_use_section)

class EditTimeUseFragment : BaseFragment(), View.OnClickListener {

    // Set from the PARENT_TYPE argument and used only to pick the toolbar title; -1 or any value
    // other than 300 or 301 leaves the title empty.
    var parentType: Int = -1
    var forceQuit: Boolean = false

    var mAdapter: TariffTimeOfUsePeriodsListAdapter? = null
    // The day being edited, parsed in onViewCreated and changed in place by the checkbox, spinner
    // and rate handlers.
    var mDay: Day? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_edit_time_use, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            parentType = it.getInt("PARENT_TYPE")
        }
        tiuToolbar.setNavigationIcon(R.drawable.ic_back)
        tiuToolbar.setNavigationOnClickListener(this)
        tiuToolbar.addHeaderTitles(when (parentType) {
            300 -> context?.getString(R.string.rates_schedule)?: ""
            301 -> context?.getString(R.string.buy_back)?: ""
            else -> ""
        })
        fabAdd.setOnClickListener(this)
        val json = arguments?.getString("SEASON_DAY") ?: ""
        // Later setup dereferences mDay and mDay.day with !!, so the SEASON_DAY argument must hold
        // a Day that has a day value.
        val day: Day = Gson().fromJson(json, Day::class.java)
        mDay = day
        var dayTitle = ""
        // The title reads "<season> - <day text>" when a season is given, and just the day text
        // otherwise.
        if (arguments != null && arguments!!.containsKey("SEASON")) {
            dayTitle = StringBuilder(dayTitle)
                .append(arguments?.getString("SEASON"))
                .append(" - ")
                .toString()
        }
        val context = context
        if (context != null) {
            dayTitle = StringBuilder(dayTitle)
                .append(mDay!!.day!!.getText(context))
                .toString()
            tvTitle.text = dayTitle

            // These values are set before the checked-change listeners are attached further down,
            // so they do not run CheckedChangeHandler.
            cbAllowChargeGrid.isChecked = mDay!!.enableChargeFromGrid == true
            cbAllowDischarging.isChecked = mDay!!.enableDischargeToGrid == true

            TariffUtility.initTimeSpinner(context, spForceChargeFrom, true)
            TariffUtility.initTimeSpinner(context, spForceChargeTo, true)
            // Stored times are minutes and spinner positions are hours, so dividing by 60 picks
            // the row: start 120 with duration 180 selects rows 2 and 5. No handler is attached
            // yet, so checking spForceCharge does not cascade, and the grid box and container
            // visibility are set by hand.
            if ((mDay!!.mustChargeDuration ?: 0) > 0) {
                spForceChargeFrom.setSelection((mDay!!.mustChargeStart ?: 0) / 60)
                spForceChargeTo.setSelection(
                    ((mDay!!.mustChargeStart ?: 0) + (mDay!!.mustChargeDuration ?: 0)) / 60
                )
                spForceCharge.isChecked = true
                cbAllowChargeGrid.isChecked = true
                forceChargeContainer.visibility = if (spForceCharge.isChecked) View.VISIBLE else View.GONE
            }

            // The off-peak rate is the rate of the first filler period
            var rate = 1.0
            for (period in mDay!!.periods ?: ArrayList()) {
                if (period.isFiller) {
                    rate = period.rate ?: 1.0
                    break
                }
            }

            tvBaseRateUnit.text = getString(R.string.rate_per_kWh)
                .replace("$", Constants.CURRENCY_CODE)
            // Locale.US keeps a dot as the decimal separator, which toFloat in updatePeriods
            // parses; for example, 1.5 shows as 1.50. The watcher is added after this line, so the
            // initial text does not trigger a rebuild.
            etOffPeakRate.setText(String.format(Locale.US, "%.2f", rate.toFloat()))
            etOffPeakRate.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (updatePeriods()) {
                        activity_time_of_use_section.update(mDay, false)
                    }
                }
            })

            val emptyView = view.findViewById<TextView>(android.R.id.empty)
            emptyView.setText(R.string.placeholder_periods)
            lvPeriods.emptyView = emptyView
            // The adapter gets a copy, so its rows stay separate from mDay.periods, which
            // updatePeriods clears and refills from them.
            val adapterItems = ArrayList(mDay?.periods ?: ArrayList())
            mAdapter = TariffTimeOfUsePeriodsListAdapter(context, adapterItems, object : TariffTimeOfUsePeriodsListAdapter.ChangeListener {
                override fun onChange() {
                    if (updatePeriods()) {
                        activity_time_of_use_section.update(mDay, false)
                    }
                    // Re-enables the add button whenever the row count is below the 24-row cap
                    // that onClick enforces.
                    if ((mAdapter?.count ?: 0) < 24) {
                        fabAdd.alpha = 1.0f
                        fabAdd.isEnabled = true
                    }
                }
            })
            lvPeriods.adapter = mAdapter
            // Stretch the list so that all rows are shown without scrolling
            val listView = lvPeriods
            val listAdapter = listView.adapter
            if (listAdapter != null) {
                var totalHeight = 0
                for (i in 0 until listAdapter.count) {
                    val listItem: View = listAdapter.getView(i, null, listView)
                    listItem.measure(0, 0)
                    totalHeight += listItem.measuredHeight
                }
                val params = listView.layoutParams
                params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
                listView.layoutParams = params
                listView.requestLayout()
            }
            activity_time_of_use_section.update(mDay, false)
        }

        spForceCharge.setOnCheckedChangeListener(CheckedChangeHandler(0, this))
        cbAllowDischarging.setOnCheckedChangeListener(CheckedChangeHandler(1, this))
        cbAllowChargeGrid.setOnCheckedChangeListener(CheckedChangeHandler(2, this))
        // Values are minutes, being the spinner position times 60. The duration changes only when
        // the end is after the start and otherwise keeps its old value; from 3 and to 7 store a
        // start of 180 and a duration of 240.
        spForceChargeFrom.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val start = getHours(spForceChargeFrom)
                mDay?.mustChargeStart = start
                val end = getHours(spForceChargeTo)
                if (end > start) {
                    mDay?.mustChargeDuration = end - start
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Keeps the stored start and updates the duration only when the new end is after it.
        spForceChargeTo.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, v: View?, position: Int, id: Long) {
                val end = getHours(spForceChargeTo)
                if (end > (mDay?.mustChargeStart?: 0)) {
                    mDay?.mustChargeDuration = end - (mDay?.mustChargeStart ?: 0)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    // Returns false without touching mDay when validation fails. It also returns false, with
    // mDay.periods only partly rebuilt, if a row throws, as with a null or non-numeric rate. True
    // means the day's periods were fully rebuilt.
    private fun updatePeriods(): Boolean {
        if (!validateHours()) {
            return false
        }

        // An empty or unparsable off-peak field gives filler periods a rate of 0.
        var baseRate = 0.0f
        try {
            baseRate = etOffPeakRate.text.toString().toFloat()
        } catch (ignored: NumberFormatException) {
        }

        mDay?.periods?.clear()
        val items = ArrayList(mAdapter?.mItems ?: ArrayList())
        // The rows are sorted by start hour on a copy so that gaps can be found between
        // neighbours, and the adapter's own order is left as it is.
        items.sortWith { o1, o2 -> o1.from - o2.from }
        for (i in items.indices) {
            val item = items[i]
            if (i > 0) {
                // Fill the gap to the previous period with the base rate
                val previous = items[i - 1]
                // from and to are inclusive hours, so the next uncovered hour is previous.to + 1;
                // rows 0–5 and 8–20 add a filler starting at hour 6, which is 360 minutes.
                val from = previous.to + 1
                if (item.from != from) {
                    mDay?.periods?.add(Period("filler", baseRate.toDouble(), from * 60))
                }
            }

            try {
                var rate = item.rate
                var formatted = StringBuilder(rate)
                // Remove decimal points from the end until only the first one is left
                while (rate!!.indexOf(".") != rate.lastIndexOf(".")) {
                    // "1.2.5" reverses to "5.2.1", loses its first dot to become "52.1" and
                    // reverses back to "1.25"; Kotlin's replaceFirst on strings is literal, so "."
                    // is not a regex.
                    formatted.reverse()
                    val temp = formatted.toString().replaceFirst(".", "")
                    formatted = StringBuilder(temp)
                    formatted.reverse()
                    rate = formatted.toString()
                }
                mAdapter?.notifyDataSetChanged()
                // The cleaned rate is written back to the row item, and the period's start is the
                // row's from hour in minutes.
                item.rate = formatted.toString()
                val period = Period("period_" + (i + 1), item.rate!!.toDouble(), item.from * 60)
                mDay?.periods?.add(period)
                // The last row closes the day with a filler starting after it. With several rows,
                // 24 wraps to 0, and the filler is skipped when that hour is the first row's
                // start: rows 0–5 and 6–23 wrap to 0 and add nothing, while rows 0–5 and 8–20 add
                // a filler at 1260 minutes. A single row always gets a trailing filler, at 1440
                // minutes if it ends at 23.
                if (i == items.size - 1) {
                    val notFilled = item.to + 1
                    val to = if (items.size > 1 && notFilled == 24) 0 else notFilled
                    if (to != items[0].from || items.size == 1) {
                        val finalTo = if (items.size > 1 && to == 24) 0 else to
                        mDay?.periods?.add(Period("filler", baseRate.toDouble(), finalTo * 60))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        }
        return true
    }

    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.btnBack) {
            activity?.onBackPressed()
        } else if (v?.id == R.id.fabAdd) {
            // Rows are capped at 24. A blank row is appended to the adapter's own list, and the
            // list is stretched again so that every row stays laid out.
            if ((mAdapter?.count ?: 0) < 24) {
                fabAdd.alpha = 1.0f
                mAdapter?.mItems?.add(TimeOfUsePeriodItem())
                mAdapter?.notifyDataSetChanged()

                // Stretch the list so that all rows are shown without scrolling
                val listView = lvPeriods
                val listAdapter = listView.adapter
                if (listAdapter != null) {
                    var totalHeight = 0
                    for (i in 0 until listAdapter.count) {
                        val listItem = listAdapter.getView(i, null, listView)
                        listItem.measure(0, 0)
                        totalHeight += listItem.measuredHeight
                    }
                    val params = listView.layoutParams
                    params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
                    listView.layoutParams = params
                    listView.requestLayout()
                }
            }

            // This check runs after the add, so the click that creates the 24th row also dims and
            // disables the button and shows the limit toast.
            if ((mAdapter?.count ?: 0) == 24) {
                fabAdd.alpha = 0.5f
                fabAdd.isEnabled = false
                val context = context
                val message = getString(R.string._max_periods_limit_toast)
                if (context != null) {
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // Spinner positions are treated as hours and turned into minutes, so position 7 gives 420.
    fun getHours(spinner: Spinner): Int {
        return spinner.selectedItemPosition * 60
    }

    // Checks every row even after an error, so each bad row gets marked. Colors are reset first. A
    // to before from marks the to spinner red, an overlap with an earlier accepted row marks both
    // spinners red, and an empty rate gets a required-field error. Rows come from
    // lvPeriods.getChildAt, so every row must be laid out.
    fun validateHours(): Boolean {
        val rangesList: MutableList<IntArray> = ArrayList()
        val itemCount = mAdapter?.count ?: 0
        var hasError = false
        for (i in 0 until itemCount) {
            val view = lvPeriods.getChildAt(i)
            val rateView = view.findViewById<EditText>(R.id.etRate)
            val spinnerFrom = view.findViewById<Spinner>(R.id.time_of_use_periods_list_item_from)
            val spinnerTo = view.findViewById<Spinner>(R.id.time_of_use_periods_list_item_to)
            val fromSpinnerItem = spinnerFrom?.selectedView as? TextView
            fromSpinnerItem?.setTextColor(ContextCompat.getColor(spinnerFrom.context, R.color.text_color_primary))
            val toSpinnerItem = spinnerTo?.selectedView as? TextView
            toSpinnerItem?.setTextColor(ContextCompat.getColor(spinnerTo.context, R.color.text_color_primary))
            val start = getHours(spinnerFrom)
            val end = getHours(spinnerTo)
            if (end >= start) {
                val range = intArrayOf(start, end)
                var hasConflict = false
                for (duplicate in rangesList) {
                    // Ranges include both ends, so ranges that only touch also conflict: 0–300 and
                    // 300–600 overlap at 300. A conflicting range is not added, so later rows are
                    // compared only with accepted ones.
                    if (isBetween(range[0], duplicate[0], duplicate[1]) ||
                        isBetween(range[1], duplicate[0], duplicate[1]) ||
                        isBetween(duplicate[0], range[0], range[1]) ||
                        isBetween(duplicate[1], range[0], range[1])
                    ) {
                        hasConflict = true
                        break
                    }
                }
                if (!hasConflict) {
                    rangesList.add(intArrayOf(start, end))
                } else {
                    (spinnerFrom.selectedView as? TextView)?.setTextColor(Color.RED)
                    (spinnerTo.selectedView as? TextView)?.setTextColor(Color.RED)
                    hasError = true
                }
            } else {
                (spinnerTo.selectedView as? TextView)?.setTextColor(Color.RED)
                hasError = true
            }
            if (TextUtils.isEmpty(rateView.text)) {
                rateView.error = getString(R.string.field_required)
                hasError = true
            }
        }
        return !hasError
    }

    // Both ends count, which is why shared endpoints are treated as overlaps in validateHours.
    fun isBetween(value: Int, start: Int, end: Int): Boolean {
        return start <= value && end >= value
    }
}
