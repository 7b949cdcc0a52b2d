/*
 * Lets the user edit either the rates schedule or the buy-back rate of an EnSystem from the
 * fragment arguments, as season rows held by a SingleRateAdapter. onViewCreated fills the adapter
 * and, for privileged systems, wires a save action that rebuilds a fresh Tariff from the rows,
 * validating through addSingleRateDayBySeasonOrWeek and the shared mError flag. A valid tariff
 * replaces currentSystem.tariff and goes to RatesViewModel.setTariff, whose loading and error
 * LiveData drive the shared progress dialog and ErrorObserver. On destroy a local broadcast asks
 * the rates screen to refresh.
 */
package com.dalvaza.installer.view.rates

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Day
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.Period
import com.dalvaza.installer.model.data.Season
import com.dalvaza.installer.model.data.SingleRate
import com.dalvaza.installer.model.data.Tariff
import com.dalvaza.installer.repository.RatesRepo
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.SingleRateAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.RatesViewModel
import com.google.gson.Gson
import timber.log.Timber
import java.util.Locale
import android.widget.CheckBox
import com.dalvaza.installer.view.custom.EnToolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.dalvaza.installer.view.base.NetworkCallbackState

/**
 * These views are looked up on each access through requireView, so the properties throw if read
 * before onCreateView returns or after the view is destroyed.
 */
private val Fragment.rvRateItems: RecyclerView
    get() = requireView().findViewById(R.id.rvRateItems)

private val Fragment.cbRatesDiff: CheckBox
    get() = requireView().findViewById(R.id.cbRatesDiff)

private val Fragment.rlToolBar: EnToolbar
    get() = requireView().findViewById(R.id.rlToolBar)

private val Fragment.fabAdd: FloatingActionButton
    get() = requireView().findViewById(R.id.fabAdd)

/**
 * Fragment to edit a single rate tariff (rates schedule or buy back rates).
 */
class SingleRateFragment : BaseFragment(), View.OnClickListener {

    // Set by the save handler and addSingleRateDayBySeasonOrWeek when any field is invalid; reset
    // at the start of each save so one pass decides between saving and showing the error dialog.
    var mError: Boolean = false
    // System under edit, taken from the EN_SYSTEM argument; its tariff is replaced in place after
    // a successful validation.
    var currentSystem: EnSystem? = null
    // Stays -1 when there are no arguments, which gives an empty title and the rates-schedule
    // path; getInt yields 0 if arguments exist without PARENT_TYPE.
    var parentType: Int = -1
    // Parsed by Gson from the tariff's toString output when the view is created, and used only in
    // onDestroy to tell whether the tariff changed.
    var receivedTariff: Tariff? = null
    var viewModel : RatesViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the observers below follow the fragment's lifecycle rather
        // than its view's.
        viewModel = ViewModelProviders.of(this).get(RatesViewModel::class.java)
        viewModel?.isLoading?.observe(this, Observer {
            isLoading ->
            if (isLoading != null) {
                if (isLoading) {
                    val mContext: Context? = activity
                    // The progress dialog is a shared static slot in Utility; a new one is created
                    // only when none is showing, and with no activity no new dialog is made, so an
                    // existing non-showing instance is reused.
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        if(mContext != null){
                            Utility.progresDialog = Dialog(mContext)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                } else {
                    try {
                        // Dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached; it is swallowed and the slot is cleared either way
                        // so the next load builds a fresh dialog.
                        if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                            Utility.progresDialog!!.dismiss()
                        }
                    }catch (exception : IllegalArgumentException) {
                    }finally {
                        Utility.progresDialog = null
                    }
                }
            }
        })
        // 0: error dialog, 1: network error toast and close
        viewModel?.mErrorMessage?.observe(this, ErrorObserver(0, this) )
        viewModel?.networkError?.observe(this, ErrorObserver(1, this) )

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_rate, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            parentType = it.getInt("PARENT_TYPE")
            if (it.containsKey("EN_SYSTEM")) {
                currentSystem = it.getParcelable("EN_SYSTEM")
            }
            // The checkbox starts checked when the edited tariff differs by week or by week and
            // season; for buy back the test runs on the buy-back part from TariffUtility, and a
            // missing buy-back part leaves it unchecked.
            currentSystem?.tariff?.let { tariff ->
                receivedTariff =  Gson().fromJson(tariff?.toString(), Tariff::class.java)
                // parent type 301 is the buy back rate
                cbRatesDiff.isChecked = if (parentType == 301) {
                    val buyBackTariff = TariffUtility.getBuyBackTariff(currentSystem?.tariff)
                    buyBackTariff != null && (TariffUtility.differsByWeek(buyBackTariff)
                            || TariffUtility.differsByWeekAndSeason(buyBackTariff))
                } else {
                    TariffUtility.differsByWeek(tariff)
                            || TariffUtility.differsByWeekAndSeason(tariff)
                }
            }
        }
        //toolbar
        rlToolBar.setNavigationIcon(R.drawable.ic_back)
        // Navigation clicks go to onClick below, which acts only on the ivCloseButton and
        // deleteSeason ids.
        rlToolBar.setNavigationOnClickListener(this)
        rlToolBar.addHeaderTitles(
                // 300: rates schedule, 301: buy back rate
                when (parentType) {
                    300 -> context?.getString(R.string.rates_schedule) ?: ""
                    301 -> context?.getString(R.string.buy_back) ?: ""
                    else ->  ""
                })

        // Only privileged systems get the save action; for others the rows can be edited but this
        // screen offers no way to store them.
        if(currentSystem?.isPrivileged == true) {
            rlToolBar.setImageTwoDescription(true, getString(R.string.save))
            rlToolBar.setOption_2(R.drawable.ic_save, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(currentSystem?.isPrivileged == false){
                        val mContext: Context? = activity
                        val errorMessage = getString(R.string.authorization_error_tariff)
                        if (mContext != null) {
                            try {
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show()
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                        }
                        val bundle = Bundle()
                        bundle.putString("error",getString(R.string.authorization_error_tariff))
                        logEvent("rates_schedule_not_authorized",bundle)
                        return
                    }
                    // show the loading dialog with the saving message
                    val mContext: Context? = activity
                    val savingMessage = getString(R.string.saving)
                    // Same shared progress dialog as the loading observer, with its tvMessage text
                    // switched to the saving message.
                    if (Utility.progresDialog == null || !Utility.progresDialog!!.isShowing) {
                        if (mContext != null) {
                            Utility.progresDialog = Dialog(mContext)
                        }
                        Utility.progresDialog?.setCancelable(false)
                        Utility.progresDialog?.setContentView(R.layout.progress_bar_layout)
                        try {
                            Utility.progresDialog?.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    Utility.progresDialog?.findViewById<AppCompatTextView>(R.id.tvMessage)?.text = savingMessage
                    // Cleared before validation so errors from a previous attempt do not block
                    // this one.
                    mError = false

                    val isBuyBack = parentType == 301
                    val tariff = currentSystem?.tariff
                    // The new tariff starts empty and keeps the side not being edited: editing buy
                    // back copies the current consumption rates (simple single rate or seasons),
                    // editing the schedule copies the current sell rates, so saving one side
                    // leaves the other as it was.
                    val newTariff = Tariff(0, tariff?.currency, ArrayList(), ArrayList())
                    tariff?.let {
                        if (isBuyBack) {
                            if (TariffUtility.isSimpleSingleRate(tariff)) {
                                val singleRate = SingleRate(0F, 0F)
                                singleRate.rate = tariff.singleRate?.rate ?: 0F
                                newTariff.singleRate = singleRate
                            } else {
                                newTariff.seasons?.addAll(tariff.seasons ?: ArrayList())
                            }
                        } else {
                            if (TariffUtility.isSimpleBuyBackRate(tariff)) {
                                val singleRate = SingleRate(0F, 0F)
                                singleRate.sell = tariff.singleRate?.sell ?: 0F
                                newTariff.singleRate = singleRate
                            } else {
                                newTariff.seasonsSell?.addAll(tariff.seasonsSell ?: ArrayList())
                            }
                        }
                    }
                    // Currency comes from the system, replacing the tariff currency passed to the
                    // constructor.
                    newTariff.currency = currentSystem?.currency

                    // Seasons are built when there is more than one row or the weekday/weekend
                    // split is on; a single row without the split becomes a flat single rate. For
                    // example two rows starting in months 1 and 6 with the split off give season_1
                    // and season_2, each with one ALL_DAYS day holding its weekday rate.
                    val totalSize = rvRateItems.adapter?.itemCount ?: 0
                    if (totalSize > 1 || cbRatesDiff.isChecked) {
                        val seasonNames = ArrayList<Int>()
                        //validations

                        for (i in 0 until totalSize ) {
                            // The cast requires the adapter to hold SingleSeasonItem rows at every
                            // index up to totalSize.
                            val item = (rvRateItems.adapter as? SingleRateAdapter)?.mSeasons?.get(i) as Constants.SingleSeasonItem
                            // With one row the season keeps the defaults from its constructor;
                            // with several, its start comes from the row.
                            val season = Season(ArrayList(), "season_${i+1}", Constants.SeasonPeak.ALL_YEAR_LONG.name.lowercase(
                                Locale.getDefault()
                            ), "1/1")

                            if (totalSize > 1) {
                                season.start = item.start
                                season.peak = Constants.SeasonPeak.ALL_YEAR_LONG
                            }


                            //check month where start is not unique
                            if (totalSize > 1) {
                                // Only repeats are flagged: for starts 1, 4, 1 the third row gets
                                // monthError and mError is set, while the first row keeps
                                // monthError false.
                                if (seasonNames.contains(item.start)) {
                                    mError = true
                                    item.monthError = true
                                } else {
                                    seasonNames.add(item.start)
                                    item.monthError = false
                                }
                            }
                            //season weekday weekend rates in single rate
                            if (cbRatesDiff.isChecked) {
                                // With the split on, weekday and weekend rates are checked
                                // separately under flags 12 and 13; with it off only the weekday
                                // field is used, as one ALL_DAYS entry.
                                addSingleRateDayBySeasonOrWeek(
                                    season,
                                    Constants.EnumDay.WEEKDAYS,
                                    item.weekdays,
                                    item,
                                    12
                                )
                                addSingleRateDayBySeasonOrWeek(
                                    season,
                                    Constants.EnumDay.WEEKEND,
                                    item.weekend,
                                    item,
                                    13
                                )

                            } else {
                                addSingleRateDayBySeasonOrWeek(season, Constants.EnumDay.ALL_DAYS, item.weekdays, item, 12)

                            }

                            // The season joins the list for the side being edited, after anything
                            // copied into that list.
                            if (isBuyBack) {
                                newTariff.seasonsSell?.add(season)
                            } else {
                                newTariff.seasons?.add(season)
                            }
                        }
                    } else {
                        //no seasons present
                        //rates by day
                        val item = (rvRateItems.adapter as? SingleRateAdapter)?.mSeasons?.get(0) as Constants.SingleSeasonItem
                        // Without seasons the first row's weekday rate is the whole tariff; a
                        // non-positive value flags the row, otherwise it becomes the sell or
                        // consumption rate on a single rate, created here if the copy step did not
                        // make one.
                        if (item.weekdays <= 0) {
                            ((rvRateItems.adapter as? SingleRateAdapter)?.mSeasons?.get(0) as Constants.SingleSeasonItem).weekDayError = true
                            mError = true
                        } else {
                            ((rvRateItems.adapter as? SingleRateAdapter)?.mSeasons?.get(0) as Constants.SingleSeasonItem).weekDayError = false
                            if (newTariff.singleRate == null) {
                                newTariff.singleRate = SingleRate(0F, 0F)
                            }
                            if (isBuyBack) {
                                newTariff.singleRate?.sell = item.weekdays
                            } else {
                                newTariff.singleRate?.rate = item.weekdays
                            }
                        }
                    }
                   // Storage settings carry over from the current tariff unchanged.
                   newTariff.storageSettings = tariff?.storageSettings
                    // Redraws the rows so the error flags set during validation become visible.
                    rvRateItems.adapter?.notifyDataSetChanged()
                    // Any invalid field stops the save: the progress dialog closes and a
                    // non-cancelable dialog asks for review, leaving currentSystem untouched.
                    if (mError) {
                        try {
                            if (Utility.progresDialog != null && Utility.progresDialog!!.isShowing) {
                                Utility.progresDialog!!.dismiss()
                            }
                        } catch (exception: IllegalArgumentException) {
                        } finally {
                            Utility.progresDialog = null
                        }
                        val errorDialogFragment = ErrorDialogFragment()
                        errorDialogFragment.mTitle = getString(R.string.error)
                        errorDialogFragment.mDescription = getString(R.string.review_invalid_fields)
                        errorDialogFragment.mNegativeButton = getString(R.string.okay)
                        val fm = activity?.supportFragmentManager
                        try {
                            if(fm != null){
                                if (!errorDialogFragment.isAdded) {
                                    fm?.let {
                                        errorDialogFragment.isCancelable = false
                                        errorDialogFragment.show(fm, "")
                                    }
                                    fm.executePendingTransactions()
                                }
                            }

                        } catch (e: Exception) {
                            Timber.e(e.localizedMessage)
                        }

                    } else {

                        // Only a valid tariff replaces the system's tariff, tagged with the system
                        // id and marked as created offline before it reaches the view model.
                        currentSystem?.tariff = newTariff
                        currentSystem?.tariff?.tSystemId = currentSystem?.systemId
                        currentSystem?.tariff?.createdOffline = true


                         currentSystem?.let {
                             val bundle = Bundle()
                             // Both outcomes show a toast, log an analytics event and return to
                             // the systems tab; the error path first adds an error entry to the
                             // bundle.
                             viewModel?.setTariff(it, object : RatesRepo.OnResultListener {
                                 override fun onSuccess() {
                                     val message = getString(R.string.config_saved)
                                     val mContext: Context? = context
                                     if (mContext != null) {
                                         try {
                                             if (!TextUtils.isEmpty(message)) {
                                                 Toast.makeText(mContext, message, Toast.LENGTH_LONG).show()
                                             }
                                         } catch (e: Throwable) {
                                             e.printStackTrace()
                                         }
                                     }
                                    logEvent("rates_schedule_updated",bundle)
                                    (activity as? MainActivity)?.gotoSystemsTab()
                                 }

                                 override fun onError(errorMessage: Any?) {
                                     val message = getString(R.string.config_saved)
                                     val errorText = message + "${System.getProperty("line.separator")}${getString(R.string.set_envoy_rate_error)}"
                                     val mContext: Context? = context
                                     val toastMessage = "$message $errorText"
                                     if (mContext != null) {
                                         try {
                                             if (!TextUtils.isEmpty(toastMessage)) {
                                                 Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG).show()
                                             }
                                         } catch (e: Throwable) {
                                             e.printStackTrace()
                                         }
                                     }
                                     bundle.putString("error", message)
                                     logEvent("rates_schedule_update_error",bundle)
                                     (activity as? MainActivity)?.gotoSystemsTab()
                                 }
                             })
                         }
                    }
                }
            })
        }

        // rv adapter
        rvRateItems.layoutManager = LinearLayoutManager(context)
        // Buy back edits show only the buy-back part of the tariff, while schedule edits show the
        // full tariff, matching the choice made for the checkbox state above.
        val tariff = if (parentType == 301) {
            TariffUtility.getBuyBackTariff(currentSystem?.tariff)
        } else {
            currentSystem?.tariff
        }
        val adapter = SingleRateAdapter(tariff, this)
        rvRateItems.adapter = adapter
        // Toggling only changes what the adapter shows; the save handler reads the checkbox again
        // when it builds seasons.
        cbRatesDiff.setOnCheckedChangeListener { _, isChecked ->
            (rvRateItems.adapter as? SingleRateAdapter)?.showWeekends = isChecked
            rvRateItems.adapter?.notifyDataSetChanged()
        }
        fabAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // at most 4 seasons can be added
                if (((rvRateItems.adapter as? SingleRateAdapter)?.itemCount ?: 0) >= 4) {
                    val mContext: Context? = context
                    // The limit 4 fills the placeholder in the string resource.
                    val message = String.format(getString(R.string.max_seasons_added), 4)
                    if (mContext != null) {
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    (rvRateItems.adapter as? SingleRateAdapter)?.let {
                        it.mSeasons.add(Constants.SingleSeasonItem())
                        it.notifyDataSetChanged()
                    }
                    // The post runs after the list has laid out the new row, then scrolls 500
                    // pixels down to bring it into view; checkSeasonsLimit dims the button once
                    // the fourth row exists.
                    rvRateItems?.post(Runnable { rvRateItems?.scrollBy(0, 500) })
                    checkSeasonsLimit()
                }
            }
        })
    }

    /**
     * Adds a day with the given rate to the season; a rate that is not positive marks
     * the error given by errorType (12: weekday, 13: weekend, 14: month).
     */
    fun addSingleRateDayBySeasonOrWeek(
        season: Season,
        enumDay: Constants.EnumDay,
        rate: Float,
        item: Constants.SingleSeasonItem,
        errorType: Int
    ) {
        // Zero is invalid as well as negatives: a weekend rate of 0 with errorType 13 sets
        // weekEndError and mError and adds no day. Any other errorType sets no row flag but still
        // sets mError.
        if (rate <= 0) {
            when (errorType) {
                12 -> item.weekDayError =
                    true
                13 -> item.weekEndError =
                    true
                14 -> item.monthError =
                    true
            }
            mError = true
        } else {
            // A valid rate clears only the flag for its own errorType, so flags set by other
            // fields of the row remain until those fields are checked again.
            when (errorType) {
                12 -> item.weekDayError =
                    false
                13 -> item.weekEndError =
                    false
                14 -> item.monthError =
                    false
            }
            // Each day holds a single period named period_1, carrying the rate as a Double.
            val days = Day(null, null, null, "", null, null, ArrayList<Period>())
            days.day = enumDay
            days.periods?.add(Period("period_1", rate.toDouble(), 0))
            season.days?.add(days)
        }
    }

    // Connectivity changes have no effect on this screen.
    override fun onConnectivityChange(isConnected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivCloseButton -> {
                activity?.let {
                    AlertDialog.Builder(it)
                        .setTitle(R.string.confirm)
                        .setMessage(getString(R.string.exit_confirmation))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.okay, object : DialogInterface.OnClickListener{
                             // Confirming leaves through MainActivity.gotoSystemsTab; cancel only
                             // closes the dialog.
                             override fun onClick(dialogInterface: DialogInterface?, p1: Int) {
                                 Timber.i("Close single rates fragment")
                                 (activity as? MainActivity)?.gotoSystemsTab()
                             }
                        } )
                        .setCancelable(false)
                        .show()
                }
            }
            R.id.deleteSeason -> {
                // The row to remove is the object stored in the delete view's tag; any other tag
                // is ignored, and the add button's dimming is rechecked afterwards.
                if (v?.tag is Constants.SeasonItem) {
                    (rvRateItems.adapter as? SingleRateAdapter)?.let {
                        it.mSeasons.remove(v?.tag as Constants.SeasonItem)
                        it.notifyDataSetChanged()
                    }
                    checkSeasonsLimit()
                }
            }
        }
    }
    fun checkSeasonsLimit() {
        // Dimmed at four or more rows to match the add handler's limit; the button stays clickable
        // and its handler shows the limit toast.
        if(((rvRateItems.adapter as? SingleRateAdapter)?.itemCount ?: 0) >= 4) {
            fabAdd.alpha = 0.5f
        } else {
            fabAdd.alpha = 1.0f
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        context?.let{
            val intent = Intent("REFRESH_RATES_SCREEN")
            // Compares the string forms of the copy made when the view was created and the current
            // tariff; TARIFF is attached only when they differ, and the broadcast is sent only
            // while a context is attached.
            if ("$receivedTariff" != "${currentSystem?.tariff}") {
                intent.putExtra("TARIFF", currentSystem?.tariff)
            }
            LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
        }
        super.onDestroy()
    }
}
