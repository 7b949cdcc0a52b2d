/*
 * Feeds a RecyclerView with editable rate rows for a tariff. The constructor turns an optional
 * Tariff into a list of SingleSeasonItem entries, either one per season or a single entry, and
 * onBindViewHolder shows one row per entry. A lone entry shows only its rate field or fields.
 * Several entries also show a remove icon, a start-month spinner and the derived end month. Edits
 * flow back into the bound item through the row's tag: the text watchers write weekdays and
 * weekend, and the spinner listener writes start. showWeekends, fixed in init, decides whether
 * weekend fields appear.
 */
package com.dalvaza.installer.view.adapter

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.TariffUtility
import java.text.DateFormatSymbols
import java.util.Locale

// Views of the layout, looked up by id (they stood for kotlinx.android.synthetic).
private val View.ivSeason: AppCompatImageView get() = findViewById(R.id.ivSeason)
private val View.spSeasons: AppCompatSpinner get() = findViewById(R.id.spSeasons)
private val View.ivRemove: AppCompatImageView get() = findViewById(R.id.ivRemove)
private val View.ivMonth: AppCompatImageView get() = findViewById(R.id.ivMonth)
private val View.spMonths: AppCompatSpinner get() = findViewById(R.id.spMonths)
private val View.ivArrowRange: AppCompatImageView get() = findViewById(R.id.ivArrowRange)
private val View.tvEndMonth: AppCompatTextView get() = findViewById(R.id.tvEndMonth)
private val View.tvWeekDays: AppCompatTextView get() = findViewById(R.id.tvWeekDays)
private val View.ivWeekMoney: AppCompatImageView get() = findViewById(R.id.ivWeekMoney)
private val View.etWeekMoney: AppCompatEditText get() = findViewById(R.id.etWeekMoney)
private val View.tvWeekMoneyUnit: AppCompatTextView get() = findViewById(R.id.tvWeekMoneyUnit)
private val View.tvWeekEnds: AppCompatTextView get() = findViewById(R.id.tvWeekEnds)
private val View.ivWeekEndMoney: AppCompatImageView get() = findViewById(R.id.ivWeekEndMoney)
private val View.etWeekEndMoney: AppCompatEditText get() = findViewById(R.id.etWeekEndMoney)
private val View.tvWeekEndMoneyUnit: AppCompatTextView get() = findViewById(R.id.tvWeekEndMoneyUnit)
private val View.viewDivider: View get() = findViewById(R.id.viewDivider)
/**
 * The tariff is used only to seed mSeasons in init. clickListener goes on every row's remove icon,
 * and that icon's tag carries the row's item.
 */
class SingleRateAdapter(tariff: Tariff?, val clickListener: View.OnClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Rows in display order. Entries are SingleSeasonItem instances, which the bind casts back.
    // Each row's end month is derived from the starts of all entries, so every entry takes part in
    // every row's bind.
    val mSeasons = ArrayList<Constants.SeasonItem>()
    // When true, rows show a weekend rate beside the weekday rate, and init reads the weekend rate
    // from each season's second day entry.
    var showWeekends = false
    // Checked by the month spinner listener. Only while it is true does a selection refresh every
    // row; it is then cleared, so later selections only update the item's start until it is set
    // again.
    var isInteraction: Boolean = false


    override fun getItemCount(): Int {
        return mSeasons.size
    }

    // Picks one of four shapes. Season-varying tariffs get one item per season; a week-only split
    // gets one weekday/weekend item; a simple single rate gets one item with weekend -1; anything
    // else, or a null tariff, gets a default item.
    init {
        if (tariff != null) {
            // A week split, alone or combined with seasons, needs the weekend column.
            showWeekends = TariffUtility.differsByWeek(tariff) || TariffUtility.differsByWeekAndSeason(tariff)

            if (TariffUtility.differsBySeason(tariff) || TariffUtility.differsByWeekAndSeason(tariff)) {
                // create a mutable list of seasons sorted by start date...
                val seasons = ArrayList(tariff.seasons ?: ArrayList())

                // Null seasons sort as start 0. Sorting fixes the on-screen order only, since end
                // months are computed from all starts regardless of order.
                seasons.sortBy { it?.start ?: 0 }
                for (season in seasons) {
                    // The weekday rate is the rate of the first period of the first day entry. A
                    // missing rate goes through the text "0" and becomes 0f, while 0.15 becomes
                    // 0.15f.
                    val weekdays = (season?.days?.get(0)?.periods?.get(0)?.rate ?: 0).toString().toFloat()
                    // -1F marks the weekend as absent when weekends are hidden; bind shows -1 as
                    // "1.00".
                    val weekends =
                        if (showWeekends) (season?.days?.get(1)?.periods?.get(0)?.rate ?: 0).toString().toFloat() else -1F

                    // A null start becomes 0, the first spinner position.
                    mSeasons.add(
                        Constants.SingleSeasonItem(
                            season?.peak,
                            season?.start ?: 0,
                            weekdays,
                            weekends
                        )
                    )
                }
            } else if (TariffUtility.differsByWeek(tariff)) {
                // Only the first season is read here, with day 0 as weekdays and day 1 as
                // weekends.
                val weekdays = (tariff.seasons?.get(0)?.days?.get(0)?.periods?.get(0)?.rate ?: 0).toString().toFloat()
                val weekends = (tariff.seasons?.get(0)?.days?.get(1)?.periods?.get(0)?.rate ?: 0).toString().toFloat()

                mSeasons.add(Constants.SingleSeasonItem(weekdays, weekends))
            } else {
                if (TariffUtility.isSimpleSingleRate(tariff)) {
                    // A null singleRate becomes 0f, and the -1f weekend marks the item as having
                    // no weekend value.
                    val item = Constants.SingleSeasonItem(tariff.singleRate?.rate ?: 0f, -1f)
                    mSeasons.add(item)
                } else {
                    // A tariff matching none of the shapes above gets one item with the
                    // constructor defaults.
                    mSeasons.add(Constants.SingleSeasonItem())
                }


            }
        } else {
            // Default week adding case
            mSeasons.add(Constants.SingleSeasonItem())
        }
    }

    // Fills the spinner with default-locale month names, so position n is month n with January at
    // 0. Callers pick a position afterwards with setSelection.
    fun initMonthAdapter(context: Context, spMonth: Spinner) {
        // Dropping empty names keeps spinner positions aligned with the months.size used in the
        // end-month wrap.
        val months = DateFormatSymbols().months.filter { it.isNotEmpty() }

        val monthAdapter = ArrayAdapter<String>(context, R.layout.spinner_item, months)
        // The closed spinner uses the app's spinner_item layout, and the open list uses the
        // platform dropdown layout.
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spMonth.adapter = monthAdapter
    }

    // Binds the remove icon once, at creation. Everything else is set per bind, because the holder
    // is reused across items.
    class SingleRateVioewHolder(
        view: View, clickListener: View.OnClickListener
    ) : RecyclerView.ViewHolder(view) {
        init {
            view.ivRemove.setOnClickListener(clickListener)
        }
    }


    // Rebuilds a row from scratch. It hides every view, then shows the set for its case: one item
    // or several, each with or without weekends. It then fills values from the item and attaches
    // listeners that write edits back to it.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates SingleRateVioewHolder.
        val holder = holder as SingleRateVioewHolder

        with (holder.itemView) {

            // The lookups are done once here, since the extension properties call findViewById on
            // every access.
            val ivSeason: AppCompatImageView = ivSeason
            val spSeasons: AppCompatSpinner = spSeasons
            val ivRemove: AppCompatImageView = ivRemove

            val ivMonth: AppCompatImageView = ivMonth
            val spMonths: AppCompatSpinner = spMonths

            val ivArrowRange: AppCompatImageView = ivArrowRange
            val tvEndMonth: AppCompatTextView = tvEndMonth
            val tvWeekDays: AppCompatTextView = tvWeekDays

            val ivWeekMoney: AppCompatImageView = ivWeekMoney
            val etWeekMoney: AppCompatEditText = etWeekMoney
            val tvWeekMoneyUnit: AppCompatTextView = tvWeekMoneyUnit

            val tvWeekEnds: AppCompatTextView = tvWeekEnds
            val ivWeekEndMoney: AppCompatImageView = ivWeekEndMoney
            val etWeekEndMoney: AppCompatEditText = etWeekEndMoney
            val tvWeekEndMoneyUnit: AppCompatTextView = tvWeekEndMoneyUnit

            // This is the base hide operation
            ivSeason.visibility = View.GONE
            // Resetting every view and error matters because holders are recycled. A remove icon
            // or error text left over from another item would otherwise stay on screen.
            spSeasons.visibility = View.GONE
            ivRemove.visibility = View.GONE
            ivMonth.visibility = View.GONE
            spMonths.visibility = View.GONE
            ivArrowRange.visibility = View.GONE
            tvEndMonth.visibility = View.GONE
            tvWeekDays.visibility = View.GONE
            ivWeekMoney.visibility = View.GONE
            etWeekMoney.visibility = View.GONE
            etWeekMoney.error = null
            tvWeekMoneyUnit.visibility = View.GONE
            tvWeekEnds.visibility = View.GONE
            ivWeekEndMoney.visibility = View.GONE
            etWeekEndMoney.visibility = View.GONE
            etWeekEndMoney.error = null
            tvWeekEndMoneyUnit.visibility = View.GONE

            val context = holder.itemView.context
            // getOrNull and as? yield null for an out-of-range position or a non-single item. In
            // that case the views are still shown but no values are filled.
            val seasonData = mSeasons.getOrNull(position) as? Constants.SingleSeasonItem

            // The listeners read the item from this tag when they fire, so they update whichever
            // item the row was last bound to.
            this.tag = seasonData
            // The remove icon carries its item, so clickListener receives it through the tag of
            // the clicked view.
            ivRemove.tag = seasonData

            // Setting unit texts for both times...
            val rateText = context.getString(R.string.rate_per_kWh)
            // replace swaps every "$" in the string for the currency code.
            tvWeekMoneyUnit.text = rateText.replace("$", Constants.CURRENCY_CODE)
            tvWeekEndMoneyUnit.text = rateText.replace("$", Constants.CURRENCY_CODE)

            // set the divider as visible on the view, well...
            if (mSeasons.size == 1 || position == (mSeasons.size - 1))
                // No divider below the last row or below a lone row.
                viewDivider.visibility = View.GONE
            else
                viewDivider.visibility = View.VISIBLE

            // A lone item shows no remove icon and no month range, so the only row cannot be
            // removed from its own icon.
            if (mSeasons.size == 1) {
                // Get the only value!
                if (showWeekends) {
                    // Showing one time values for multiple time intervals with the same value
                    tvWeekDays.text = context.getString(R.string.weekdays).uppercase()
                    tvWeekDays.visibility = View.VISIBLE
                    ivWeekMoney.visibility = View.VISIBLE
                    etWeekMoney.visibility = View.VISIBLE
                    tvWeekMoneyUnit.visibility = View.VISIBLE
                    tvWeekEnds.visibility = View.VISIBLE
                    ivWeekEndMoney.visibility = View.VISIBLE
                    etWeekEndMoney.visibility = View.VISIBLE
                    tvWeekEndMoneyUnit.visibility = View.VISIBLE


                    seasonData?.let {
                        // Locale.US keeps a dot as the decimal separator, which String.toFloat in
                        // the watcher parses back. For example, 0.1234f shows as "0.12", and -1f
                        // shows the default "1.00".
                        etWeekMoney.setText(
                            if (it.weekdays != -1f) {
                                String.format(Locale.US, "%.2f", it.weekdays)
                            } else {
                                "1.00"
                            }
                        )
                        etWeekEndMoney.setText(
                            if (it.weekend != -1f) {
                                String.format(Locale.US, "%.2f", it.weekend)
                            } else {
                                "1.00"
                            }
                        )
                        // Setting validations, for that call,,,

                        if (it.weekDayError) {
                            // The flag comes from the item, and the message replaces the error
                            // cleared at the top of the bind.
                            etWeekMoney.error = context?.getString(R.string.field_required)
                        }
                        if (it.weekEndError) {
                            etWeekEndMoney.error = context?.getString(R.string.field_required)
                        }
                    }

                } else {

                    // Showing one time values for multiple time intervals with the same value
                    tvWeekDays.text = context.getString(R.string.single_rate).uppercase()
                    // Without weekends, the same field is labelled as the single rate and the
                    // weekend views stay hidden.
                    tvWeekDays.visibility = View.VISIBLE
                    ivWeekMoney.visibility = View.VISIBLE
                    etWeekMoney.visibility = View.VISIBLE
                    tvWeekMoneyUnit.visibility = View.VISIBLE

                    seasonData?.let {
                        etWeekMoney.setText(
                            if (it.weekdays != -1f) {
                                String.format(Locale.US, "%.2f", it.weekdays)
                            } else {
                                "1.00"
                            }
                        )
                        // Setting validations, for that call,,,
                        if (it.weekDayError) {
                            etWeekMoney.error = context?.getString(R.string.field_required)
                        }
                    }
                }
            } else {
                // With several items, each row also shows its start-month spinner, the derived end
                // month and the remove icon.
                if (showWeekends) {
                    // Set it as visible, well...
                    ivRemove.visibility = View.VISIBLE
                    ivMonth.visibility = View.VISIBLE
                    spMonths.visibility = View.VISIBLE
                    ivArrowRange.visibility = View.VISIBLE
                    tvEndMonth.visibility = View.VISIBLE
                    tvWeekDays.text = context.getString(R.string.weekdays).uppercase()
                    tvWeekDays.visibility = View.VISIBLE
                    ivWeekMoney.visibility = View.VISIBLE
                    etWeekMoney.visibility = View.VISIBLE
                    tvWeekMoneyUnit.visibility = View.VISIBLE
                    tvWeekEnds.visibility = View.VISIBLE
                    ivWeekEndMoney.visibility = View.VISIBLE
                    etWeekEndMoney.visibility = View.VISIBLE
                    tvWeekEndMoneyUnit.visibility = View.VISIBLE

                    seasonData?.let {

                        etWeekMoney.setText(
                            if (it.weekdays != -1f) {
                                String.format(Locale.US, "%.2f", it.weekdays)
                            } else {
                                "1.00"
                            }
                        )
                        etWeekEndMoney.setText(
                            if (it.weekend != -1f) {
                                String.format(Locale.US, "%.2f", it.weekend)
                            } else {
                                "1.00"
                            }
                        )


                        // This area for handling month management...
                        initMonthAdapter(context, spMonths)
                        // The item's start is used directly as the spinner position, with January
                        // at 0, and selection is not animated.
                        spMonths.setSelection(it.start, false)

                        val startMonth = it.start
                        val months = DateFormatSymbols().months.filter { it.isNotEmpty() }
                        // endMonth starts at 12 as a "nothing later" marker and shrinks to the
                        // smallest start later than this row's start. minMonth becomes the
                        // earliest start of all rows.
                        var endMonth = months.size
                        var minMonth = months.size
                        for (tempSeasonData in mSeasons) {
                            // startMonth + 1 <= start means strictly later, so items sharing this
                            // row's start, including the row itself, are skipped.
                            if (startMonth + 1 <= tempSeasonData.start
                                && endMonth > tempSeasonData.start
                            ) {
                                endMonth = tempSeasonData.start
                            }
                            if (tempSeasonData.start < minMonth) {
                                minMonth = tempSeasonData.start
                            }
                        }
                        // With no later start, the season wraps past December to the earliest
                        // start. For example, starts 2 and 7 give the row at 7 an end of 2, shown
                        // as February after the step below.
                        if (endMonth == months.size) {
                            endMonth = minMonth
                        }
                        // If the earliest start is January (0), the wrap ends at December instead.
                        // For example, starts 0, 5 and 9 give the row at 9 an end of 12, so
                        // December.
                        if (endMonth == 0) {
                            endMonth = months.size
                        }

                        // The end is the month before the next start. For example, the row at 5
                        // among starts 0, 5 and 9 gets 9 - 1 = 8, which is September in an English
                        // locale.
                        endMonth -= 1


                        // months comes from DateFormatSymbols with its empty 13th entry dropped;
                        // months.size counts only the real months.
                        tvEndMonth.text = months[endMonth]

                        // monthError turns the selected month red; otherwise the normal colour is
                        // restored, since the recycled row may be red from another item. as? and
                        // ?. make this do nothing while the spinner has no selected view.
                        if (it.monthError) {
                            (spMonths.selectedView as? TextView)?.setTextColor(Color.RED)
                        } else {
                            (spMonths.selectedView as? TextView)?.setTextColor(
                                ContextCompat.getColor(
                                    spMonths.context,
                                    R.color.text_color_primary
                                )
                            )
                        }

                        // Setting validations, for that call,,,

                        if (it.weekDayError) {
                            etWeekMoney.error = context?.getString(R.string.field_required)
                        }
                        if (it.weekEndError) {
                            etWeekEndMoney.error = context?.getString(R.string.field_required)
                        }
                    }
                } else {
                    // Set it as visible, well...
                    ivRemove.visibility = View.VISIBLE
                    ivMonth.visibility = View.VISIBLE
                    spMonths.visibility = View.VISIBLE
                    ivArrowRange.visibility = View.VISIBLE
                    tvEndMonth.visibility = View.VISIBLE
                    tvWeekDays.text = context.getString(R.string.single_rate).uppercase()
                    tvWeekDays.visibility = View.VISIBLE
                    ivWeekMoney.visibility = View.VISIBLE
                    etWeekMoney.visibility = View.VISIBLE
                    tvWeekMoneyUnit.visibility = View.VISIBLE


                    // Here the adapter is set outside the item check, unlike the weekend case, so
                    // the spinner holds months even when the item is null.
                    initMonthAdapter(context, spMonths)

                    seasonData?.let {
                        etWeekMoney.setText(
                            if (it.weekdays != -1f) {
                                String.format(Locale.US, "%.2f", it.weekdays)
                            } else {
                                "1.00"
                            }
                        )

                        // Same start selection and end-month derivation as the weekend case above,
                        // so changes to one copy belong in both.
                        spMonths.setSelection(it.start, false)

                        val startMonth = it.start
                        val months = DateFormatSymbols().months.filter { it.isNotEmpty() }
                        var endMonth = months.size
                        var minMonth = months.size
                        for (tempSeasonData in mSeasons) {
                            if (startMonth + 1 <= tempSeasonData.start
                                && endMonth > tempSeasonData.start
                            ) {
                                endMonth = tempSeasonData.start
                            }
                            if (tempSeasonData.start < minMonth) {
                                minMonth = tempSeasonData.start
                            }
                        }
                        if (endMonth == months.size) {
                            endMonth = minMonth
                        }
                        if (endMonth == 0) {
                            endMonth = months.size
                        }

                        endMonth -= 1


                        tvEndMonth.text = months[endMonth]


                        if (it.monthError) {
                            (spMonths.selectedView as? TextView)?.setTextColor(Color.RED)
                        } else {
                            (spMonths.selectedView as? TextView)?.setTextColor(
                                ContextCompat.getColor(
                                    spMonths.context,
                                    R.color.text_color_primary
                                )
                            )
                        }

                        // Setting validations, for that call,,,
                        if (it.weekDayError) {
                            etWeekMoney.error = context?.getString(R.string.field_required)
                        }
                    }
                }
            }
            // The setter replaces the listener from an earlier bind. onItemSelected stores the
            // position as the item's start.
            spMonths.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    (holder.itemView.tag as Constants.SingleSeasonItem).start = position
                    // notifyDataSetChanged rebinds every row and so recomputes every end month
                    // from the new starts. Clearing the flag keeps that rebind's setSelection
                    // calls from triggering another refresh.
                    if (isInteraction) {
                        this@SingleRateAdapter.notifyDataSetChanged()
                        isInteraction = false
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })

            // Writes each edit back as the weekday rate. Text that does not parse, including an
            // empty field, is stored as -1f, which the next bind shows as "1.00".
            etWeekMoney.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    try {
                        // For example, "0.25" stores 0.25f, while ",25" throws
                        // NumberFormatException and stores -1f.
                        var rate = s.toString().toFloat()
                        (holder.itemView.tag as Constants.SingleSeasonItem).weekdays = rate
                    } catch (e: NumberFormatException) {
                        (holder.itemView.tag as Constants.SingleSeasonItem).weekdays = -1f
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) {
                }
            })

            // Mirror of the weekday watcher, writing the weekend rate with the same -1f fallback.
            etWeekEndMoney.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    try {
                        var rate = s.toString().toFloat()
                        (holder.itemView.tag as Constants.SingleSeasonItem).weekend = rate
                    } catch (e: NumberFormatException) {
                        (holder.itemView.tag as Constants.SingleSeasonItem).weekend = -1f
                    }
                }

                override fun beforeTextChanged(
                    s: CharSequence?, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?, start: Int, before: Int, count: Int
                ) {
                }
            })
        }
    }

    // Inflates against the parent for layout params without attaching, since RecyclerView adds the
    // view itself. Every holder gets the same clickListener.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SingleRateVioewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.rv_item_view_single_rate, parent, false
            ), clickListener
        )
    }
}
