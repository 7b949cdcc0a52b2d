/*
 * Shows a tariff's time-of-use seasons in a RecyclerView, with one row for each entry of mSeasons.
 * The constructor builds that list from a Tariff, or makes one default item when there is no
 * tariff or it is not set, and showWeekends decides whether rows carry a separate weekend chart.
 * onBindViewHolder first hides every view, then shows the set that fits the row count and
 * showWeekends, draws the day charts, fills the month spinner and works out each season's end
 * month. Taps reach the constructor's listeners through TimeUseViewHolder, and month picks are
 * written back to the bound item's start.
 */
package com.dalvaza.installer.view.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Day
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.utils.Constants.EnumDay.ALL_DAYS
import com.dalvaza.installer.utils.Constants.EnumDay.WEEKDAYS
import com.dalvaza.installer.utils.Constants.SeasonItem
import com.dalvaza.installer.utils.Constants.TouSeasonItem
import com.dalvaza.installer.utils.TariffUtility.differsBySeason
import com.dalvaza.installer.utils.TariffUtility.differsByWeek
import com.dalvaza.installer.utils.TariffUtility.differsByWeekAndSeason
import com.dalvaza.installer.utils.TariffUtility.isSet
import java.text.DateFormatSymbols

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.chartWeekDays: DayPeriodsChart get() = findViewById(R.id.chartWeekDays)
/**
 * Each getter calls findViewById on every access and caches nothing, so every use during binding
 * repeats the lookup.
 */
private val View.chartWeekEnds: DayPeriodsChart get() = findViewById(R.id.chartWeekEnds)
private val View.ivArrowRange: View get() = findViewById(R.id.ivArrowRange)
private val View.ivEditWeekDay: View get() = findViewById(R.id.ivEditWeekDay)
private val View.ivEditWeekEnd: View get() = findViewById(R.id.ivEditWeekEnd)
private val View.ivMonth: View get() = findViewById(R.id.ivMonth)
private val View.ivRemove: View get() = findViewById(R.id.ivRemove)
private val View.ivSeason: View get() = findViewById(R.id.ivSeason)
private val View.ivWeekDayBattery: View get() = findViewById(R.id.ivWeekDayBattery)
private val View.ivWeekendBattery: View get() = findViewById(R.id.ivWeekendBattery)
private val View.spMonths: Spinner get() = findViewById(R.id.spMonths)
private val View.spSeasons: View get() = findViewById(R.id.spSeasons)
private val View.tvEndMonth: TextView get() = findViewById(R.id.tvEndMonth)
private val View.tvWeekDays: View get() = findViewById(R.id.tvWeekDays)
private val View.tvWeekEnds: View get() = findViewById(R.id.tvWeekEnds)
private val View.viewDivider: View get() = findViewById(R.id.viewDivider)

/**
 * tariff is read only during init. mListener and clickListener are handed to each holder when
 * onCreateViewHolder runs, so changing mListener later affects only holders created after the
 * change.
 */
class TimeUseAdapter(
    tariff: Tariff?,
    var mListener: TimeOfUseListener?,
    val clickListener: View.OnClickListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Writing this rewrites the weekdays Day of every item: WEEKDAYS when weekends are shown,
    // ALL_DAYS otherwise. During init it is assigned while mSeasons is still empty, so the loop
    // has nothing to touch then. The setter does not notify the adapter, so rows change only when
    // they are next bound.
    var showWeekends: Boolean = false
        set(value) {
            field = value
            // The loop runs over itemCount, which is mSeasons.size, and casts each element with
            // as. Any element that is not a TouSeasonItem throws here.
            for (i in 0 until itemCount) {
                (mSeasons[i] as TouSeasonItem).weekdays?.setDay(if (value) WEEKDAYS else ALL_DAYS)
            }

        }

    // When this is true, the month spinner's next selection redraws the whole list and then resets
    // the flag. Nothing in this class ever sets it to true.
    var isInteraction = false
    // Row position equals list index. Binding and the edit tags read elements as TouSeasonItem, so
    // other SeasonItem kinds bind as an empty row.
    val mSeasons = ArrayList<SeasonItem>()

    init {
        if (tariff != null) {
            // Weekends get their own chart when the tariff differs by week, or by both week and
            // season.
            showWeekends = differsByWeek(tariff) || differsByWeekAndSeason(tariff)
            if (isSet(tariff)) {
                // A set tariff yields one item per season, in the tariff's order. days[0] is the
                // weekday profile and days[1] the weekend profile, and get throws if fewer entries
                // exist than are read.
                for (season in tariff.seasons.orEmpty()) {
                    // Only tariffs that vary by season give the item a peak and a start month.
                    // Otherwise only the first Day is kept.
                    val item =
                        if (differsBySeason(tariff) || differsByWeekAndSeason(tariff)) TouSeasonItem(
                            season.peak,
                            season.start,
                            season?.days?.get(0)
                        )
                        else TouSeasonItem(season?.days?.get(0))
                    // The weekend Day is copied only when weekends are shown, so a week-invariant
                    // tariff leaves item.weekend at whatever TouSeasonItem gives it by default.
                    if (showWeekends) {
                        item.weekend = season?.days?.get(1)
                    }
                    mSeasons.add(item)
                }
            } else {
                // A tariff that is not set still gets one row, so the list is never empty after
                // construction.
                TouSeasonItem().apply {
                    weekdays?.setDay(if (showWeekends) WEEKDAYS else ALL_DAYS)
                    mSeasons.add(this)
                }
            }
        } else {
            // With no tariff, showWeekends is still false at this point, so the default item's
            // weekdays Day is set to ALL_DAYS.
            TouSeasonItem().apply {
                weekdays?.setDay(if (showWeekends) WEEKDAYS else ALL_DAYS)
                mSeasons.add(this)
            }
        }
        this.mListener = mListener
    }

    // Returns VISIBLE only for a non-null day whose grid-charge or grid-discharge flag is exactly
    // true. A null flag counts as false: for example, charge null and discharge false gives GONE.
    fun getBatteryVisibility(day: Day?): Int {
        return if (day != null) {
            if (day.enableChargeFromGrid == true || day.enableDischargeToGrid == true) {
                View.VISIBLE
            } else View.GONE
        } else View.GONE
    }

    override fun getItemCount(): Int {
        return mSeasons.size
    }


    // Uses the month names of the default locale. Empty entries in DateFormatSymbols.months are
    // filtered out, so spinner position i is month i, with 0 the first month. A new ArrayAdapter
    // is built on every bind that calls this.
    fun initMonthAdapter(context: Context, monthSpinner: Spinner) {
        val months: Array<String> = DateFormatSymbols().months.filter { it.isNotEmpty() }.toTypedArray()
        val monthAdapter: ArrayAdapter<String> =
            ArrayAdapter(context, R.layout.spinner_item, months)
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        monthSpinner.adapter = monthAdapter
    }

    // Holders are recycled. So every view is first reset to GONE; otherwise a view shown for one
    // row would stay visible on another row bound into the same holder.
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        if (viewHolder is TimeUseViewHolder) {
            viewHolder.itemView.ivSeason.visibility = View.GONE
            viewHolder.itemView.spSeasons.visibility = View.GONE
            viewHolder.itemView.ivRemove.visibility = View.GONE
            viewHolder.itemView.ivMonth.visibility = View.GONE
            viewHolder.itemView.spMonths.visibility = View.GONE
            viewHolder.itemView.ivArrowRange.visibility = View.GONE
            viewHolder.itemView.tvEndMonth.visibility = View.GONE
            viewHolder.itemView.tvWeekDays.visibility = View.GONE
            viewHolder.itemView.ivEditWeekDay.visibility = View.GONE
            viewHolder.itemView.chartWeekDays.visibility = View.GONE
            viewHolder.itemView.tvWeekEnds.visibility = View.GONE
            viewHolder.itemView.ivEditWeekEnd.visibility = View.GONE
            viewHolder.itemView.chartWeekEnds.visibility = View.GONE
            viewHolder.itemView.viewDivider.visibility = View.GONE
            viewHolder.itemView.ivWeekDayBattery.visibility = View.GONE
            viewHolder.itemView.ivWeekendBattery.visibility = View.GONE
            // item is null if position is out of range or the element is not a TouSeasonItem. In
            // that case the tag is null and only the visibility steps below run.
            val item = mSeasons.getOrNull(position) as? TouSeasonItem
            viewHolder.itemView.tag = item
            // The position is stored on the item so DayEditClickListener can report it to onChange
            // without asking the holder.
            item?.adapterPosition = position
            viewHolder.itemView.ivRemove.tag = item
            // The edit icons are tagged with the uncast element, and DayEditClickListener casts it
            // when tapped.
            viewHolder.itemView.ivEditWeekDay.tag = mSeasons.getOrNull(position)
            viewHolder.itemView.ivEditWeekEnd.tag = mSeasons.getOrNull(position)
            // With several rows, every row except the last gets a divider. For example, 3 rows
            // show it at positions 0 and 1.
            if ((mSeasons.size != 1 && position != mSeasons.size - 1)) viewHolder.itemView.viewDivider.visibility = View.VISIBLE else viewHolder.itemView.viewDivider.visibility = View.GONE
            // A single season spans the whole year, so no month spinner, end month or remove icon
            // is shown.
            if (mSeasons.size == 1) {
                if (showWeekends) {
                    viewHolder.itemView.tvWeekDays.visibility = View.VISIBLE
                    viewHolder.itemView.ivEditWeekDay.visibility = View.VISIBLE
                    viewHolder.itemView.chartWeekDays.visibility = View.VISIBLE
                    viewHolder.itemView.tvWeekEnds.visibility = View.VISIBLE
                    viewHolder.itemView.ivEditWeekEnd.visibility = View.VISIBLE
                    viewHolder.itemView.chartWeekEnds.visibility = View.VISIBLE
                    if (item != null) {
                        viewHolder.itemView.ivWeekDayBattery.visibility =
                            this.getBatteryVisibility(item.weekdays)
                        viewHolder.itemView.ivWeekendBattery.visibility =
                            this.getBatteryVisibility(item.weekend)
                        viewHolder.itemView.chartWeekDays.update(item.weekdays, true)
                        viewHolder.itemView.chartWeekEnds.update(item.weekend, true)
                    }
                } else {
                    viewHolder.itemView.ivEditWeekDay.visibility = View.VISIBLE
                    viewHolder.itemView.chartWeekDays.visibility = View.VISIBLE
                    if (item != null) {
                        viewHolder.itemView.ivWeekDayBattery.visibility =
                            this.getBatteryVisibility(item.weekdays)
                        viewHolder.itemView.chartWeekDays.update(item.weekdays, true)
                    }
                }

            } else {
                // With several seasons, each row gets its own start-month spinner, an end-month
                // label and a remove icon.
                if (showWeekends) {
                    viewHolder.itemView.ivRemove.visibility = View.VISIBLE
                    viewHolder.itemView.ivMonth.visibility = View.VISIBLE
                    viewHolder.itemView.spMonths.visibility = View.VISIBLE
                    viewHolder.itemView.ivArrowRange.visibility = View.VISIBLE
                    viewHolder.itemView.tvEndMonth.visibility = View.VISIBLE
                    viewHolder.itemView.tvWeekDays.visibility = View.VISIBLE
                    viewHolder.itemView.ivEditWeekDay.visibility = View.VISIBLE
                    viewHolder.itemView.chartWeekDays.visibility = View.VISIBLE
                    viewHolder.itemView.tvWeekEnds.visibility = View.VISIBLE
                    viewHolder.itemView.ivEditWeekEnd.visibility = View.VISIBLE
                    viewHolder.itemView.chartWeekEnds.visibility = View.VISIBLE
                    viewHolder.itemView.viewDivider.visibility = View.VISIBLE
                    if (item != null) {
                        // The spinner adapter must be in place before setSelection, because
                        // item.start is used as a position in its month list.
                        initMonthAdapter(
                            viewHolder.itemView.context,
                            viewHolder.itemView.spMonths
                        )
                        viewHolder.itemView.chartWeekDays.update(item.weekdays, true)
                        viewHolder.itemView.chartWeekEnds.update(item.weekend, true)
                        viewHolder.itemView.spMonths.setSelection(item.start, false)
                        viewHolder.itemView.ivWeekDayBattery.visibility =
                            this.getBatteryVisibility(item.weekdays)
                        viewHolder.itemView.ivWeekendBattery.visibility =
                            this.getBatteryVisibility(item.weekend)
                        // The season ends in the month before the next season starts,
                        // wrapping around to the earliest season start.
                        viewHolder.itemView.tvEndMonth.text = let {
                            val end = DateFormatSymbols().months.filter { it.isNotEmpty() }
                            // index ends as the smallest start later than this item's start. min
                            // ends as the earliest start of all items.
                            var index = end.size
                            var min = end.size
                            mSeasons.forEach { newItem ->
                                if (item.start + 1 <= newItem.start &&
                                    index > newItem.start
                                ) index = newItem.start
                                if (newItem.start < min) min = newItem.start
                            }
                            // Worked example with starts 0, 3 and 8. Item 3 finds 8, so it shows
                            // end[7], month 8. Item 0 finds 3, so it shows end[2]. Item 8 finds no
                            // later start, wraps to min 0, which turns into 12, so it shows
                            // end[11], the last month.
                            if (index == end.size) index = min
                            if (index == 0) index = end.size
                            end[index - 1]
                        }
                        // selectedView may still be null before the spinner has laid out, and the
                        // safe cast then skips the colouring. The red text marks items whose
                        // monthError is set.
                        if (item.monthError)
                            (viewHolder.itemView.spMonths.selectedView as? TextView)?.setTextColor(
                                Color.RED
                            )
                        else
                            (viewHolder.itemView.spMonths.selectedView as? TextView)?.setTextColor(
                                ContextCompat.getColor(
                                    viewHolder.itemView.spMonths.context,
                                    R.color.text_color_primary
                                )
                            )
                    }
                } else {
                    // This is the same as the weekend branch but without the weekend label, chart,
                    // edit icon and battery icon, which stay GONE.
                    viewHolder.itemView.ivRemove.visibility = View.VISIBLE
                    viewHolder.itemView.ivMonth.visibility = View.VISIBLE
                    viewHolder.itemView.spMonths.visibility = View.VISIBLE
                    viewHolder.itemView.ivArrowRange.visibility = View.VISIBLE
                    viewHolder.itemView.tvEndMonth.visibility = View.VISIBLE
                    viewHolder.itemView.ivEditWeekDay.visibility = View.VISIBLE
                    viewHolder.itemView.chartWeekDays.visibility = View.VISIBLE
                    if (item != null) {
                        viewHolder.itemView.ivWeekDayBattery.visibility =
                            this.getBatteryVisibility(item.weekdays)
                        viewHolder.itemView.chartWeekDays.update(item.weekdays, true)
                        initMonthAdapter(
                            viewHolder.itemView.context,
                            viewHolder.itemView.spMonths
                        )
                        viewHolder.itemView.spMonths.setSelection(item.start, false)
                        // The season ends in the month before the next season starts,
                        // wrapping around to the earliest season start.
                        viewHolder.itemView.tvEndMonth.text = let {
                            // The end month is worked out the same way as in the weekend branch
                            // above.
                            val end = DateFormatSymbols().months.filter { it.isNotEmpty() }
                            var index = end.size
                            var min = end.size
                            mSeasons.forEach { newItem ->
                                if (item.start + 1 <= newItem.start &&
                                    index > newItem.start
                                ) index = newItem.start
                                if (newItem.start < min) min = newItem.start
                            }
                            // When no item starts later, it wraps to the earliest start. A result
                            // of 0 means the season ends in the last month of the list.
                            if (index == end.size) index = min
                            if (index == 0) index = end.size
                            end[index - 1]
                        }
                        if (item.monthError)
                            (viewHolder.itemView.spMonths.selectedView as? TextView)?.setTextColor(
                                Color.RED
                            )
                        else
                            (viewHolder.itemView.spMonths.selectedView as? TextView)?.setTextColor(
                                ContextCompat.getColor(
                                    viewHolder.itemView.spMonths.context,
                                    R.color.text_color_primary
                                )
                            )
                    }
                }
            }
            // The listener is replaced on every bind. It reads the holder's tag at selection time,
            // so it always writes to the item currently bound there.
            viewHolder.itemView.spMonths.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(
                        adapterView: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {

                        (viewHolder.itemView.tag as TouSeasonItem).start = position
                        // Without the flag, the new start is stored but no row is redrawn, so
                        // other rows' end-month labels keep their old values until the next
                        // rebind.
                        if (isInteraction) {
                            this@TimeUseAdapter.notifyDataSetChanged()
                            // Resetting the flag makes one flagged interaction cause only one full
                            // redraw.
                            isInteraction = false
                        }
                    }

                }

        }

    }

    // Every row inflates the same layout, and viewType is ignored. The listeners are wired once
    // per holder.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TimeUseViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.rv_item_view_time_use,
                parent,
                false
            ), clickListener, mListener
        )
    }

    // Click handlers are attached once in init. They find their data through the tags set in
    // onBindViewHolder, so they follow the holder as it is recycled.
    class TimeUseViewHolder(
        itemView: View,
        clickListener: View.OnClickListener?,
        timeOfUseListener: TimeOfUseListener?
    ) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.ivRemove.setOnClickListener(clickListener)
            // kind 0 edits the item's weekdays Day and kind 1 its weekend Day. See
            // DayEditClickListener.
            itemView.ivEditWeekDay.setOnClickListener(DayEditClickListener(0, timeOfUseListener))
            itemView.ivEditWeekEnd.setOnClickListener(DayEditClickListener(1, timeOfUseListener))
        }

    }

    // onChange receives the tapped icon, the row's item, the Day to edit, which may be null, and
    // the position stored at the last bind.
    interface TimeOfUseListener {
        fun onChange(view: View, item: TouSeasonItem, day: Day?, adapterPosition: Int)
    }
}
