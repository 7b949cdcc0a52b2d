/*
 * Shows and edits a time-of-use rate schedule (parentType 300) or a buy-back schedule (parentType
 * 301) for the EnSystem passed in its arguments. The season rows live in a TimeUseAdapter. Tapping
 * a day opens EditTimeUseFragment, and edits come back as an EDIT_TIME_USE_SECTION local
 * broadcast, which replaces that row's weekday or weekend Day. Saving and adding seasons are done
 * by SaveAddClickListener, which reads and writes this fragment's public fields and mError. Server
 * errors and network errors reach the user through MessageObserver. On destroy, the fragment
 * broadcasts REFRESH_RATES_SCREEN and attaches the tariff when it has changed.
 */
package com.dalvaza.installer.view.rates

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Day
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.core.data.tariffandstorage.Tariff
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.TimeUseAdapter
import com.dalvaza.installer.view.base.BaseFragment
import com.dalvaza.installer.view.custom.EnToolbar
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.viewmodel.RatesViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import timber.log.Timber
import java.util.ArrayList
import com.dalvaza.installer.view.base.NetworkCallbackState

class TimeOfUseFragment : BaseFragment(), View.OnClickListener, TimeUseAdapter.TimeOfUseListener {
    /**
     * Set from the EN_SYSTEM argument. SaveAddClickListener replaces its tariff on a successful
     * save.
     */
    var currentSystem: EnSystem? = null
    /**
     * Stays -1 until arguments are read; 300 and 301 pick the title and which tariff side is
     * shown.
     */
    var parentType = -1;
    /**
     * These must-charge values are shared by every day. They are set from the loaded tariff or
     * from a returned edit, and copied onto the day handed to the editor.
     */
    var mustChargeStart: Int? = null
    var mustChargeDuration: Int? = null
    /**
     * A parsed copy of the tariff as received, kept for the change check in onDestroy.
     */
    var receivedTariff: Tariff? = null
    var viewModel: RatesViewModel? = null
    /**
     * Written only by SaveAddClickListener's validation pass.
     */
    var mError = false

    /**
     * The receiver reads the same extra keys, SEASON_DAY and POSITION, that onChange puts into the
     * editor's arguments.
     */
    private val broadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "EDIT_TIME_USE_SECTION" -> {
                    val gson = Gson()
                    val seasonString = intent?.getStringExtra("SEASON_DAY") ?: ""
                    val dayResult = gson.fromJson(seasonString, Day::class.java)
                    mustChargeDuration = dayResult.mustChargeDuration
                    mustChargeStart = dayResult.mustChargeStart
                    // A missing POSITION gives -1, which skips the row update but still keeps the
                    // must-charge values and refreshes the list.
                    val position = intent?.getIntExtra("POSITION", -1) ?: -1
                    if (position != -1) {
                        //Get Adapter and alter specific index
                        val adapt =
                            view?.findViewById<RecyclerView>(R.id.rvTimeItems)?.adapter as? TimeUseAdapter
                        val item = adapt?.mSeasons?.get(position)
                        (item as? Constants.TouSeasonItem)?.apply {
                            // The returned Day's own day field decides whether it replaces the
                            // weekend or the weekdays slot.
                            if (dayResult.day == Constants.EnumDay.WEEKEND) weekend =
                                dayResult else weekdays = dayResult
                        }
                    }
                    view?.findViewById<RecyclerView>(R.id.rvTimeItems)?.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onConnectivityChange(connected: Boolean, tag: NetworkCallbackState) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observers are tied to the fragment's lifecycle, so they stop when it is destroyed.
        viewModel = ViewModelProviders.of(this).get(RatesViewModel::class.java)
        viewModel?.let {
            //Eval Loading
            it.isLoading.observe(this, Observer { loading: Boolean? ->
                if (loading != null) {
                    if (loading) Utility.showProgressBar(activity) else Utility.hideProgressBar(
                        activity
                    )
                }
            })
            //We listen for server message errors
            it.mErrorMessage.observe(this, MessageObserver(0, this));
            it.networkError.observe(this, MessageObserver(1, this));
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_time_of_use, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unregisters the edit receiver and always sends REFRESH_RATES_SCREEN while a context exists.
     */
    override fun onDestroy() {
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadCastReceiver)
            context?.let { context ->
                val outGoingIntent = Intent("REFRESH_RATES_SCREEN")
                //If there are differences in tariff we send it back with the intent
                if (receivedTariff.toString() != currentSystem?.tariff.toString()) {
                    outGoingIntent.putExtra("TARIFF", currentSystem?.tariff)
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(outGoingIntent)
            }
            super.onDestroy()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(
                broadCastReceiver,
                IntentFilter("EDIT_TIME_USE_SECTION")
            )
        }
        // The tariff is parsed from the system tariff's string form into a separate object.
        // Changes made in the loop below therefore touch only receivedTariff.
        arguments?.let {
            parentType = it.getInt("PARENT_TYPE");
            //Attempt to receive tariff info
            if (it.containsKey("EN_SYSTEM")) {
                currentSystem = it.getParcelable("EN_SYSTEM")


                currentSystem?.let { system ->
                    val system = Gson().fromJson(system.tariff.toString(), Tariff::class.java)
                    receivedTariff = system
                    // Until both fields are non-null, each day's pair is copied into them. Once
                    // both are set, every later day is overwritten with those values. With days
                    // (8, 3) and (10, 2), both end as (8, 3).
                    for (season in system?.seasons ?: ArrayList()) {
                        for (day in season.days ?: ArrayList()) {
                            //Manage Tariff Off Peak start time and duration
                            if (mustChargeDuration != null && mustChargeStart != null) {
                                day.mustChargeDuration = mustChargeDuration
                                day.mustChargeStart = mustChargeStart
                            } else {
                                mustChargeStart = day.mustChargeStart
                                mustChargeDuration = day.mustChargeDuration
                            }
                        }
                    }

                }

            }

        }

        requireView().findViewById<EnToolbar>(R.id.tiuToolbar).apply {
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(this@TimeOfUseFragment)
            // The title is rates_schedule for 300, buy_back for 301, and empty otherwise.
            addHeaderTitles(this@TimeOfUseFragment.context?.let { context ->
                if (parentType == 300) context.getString(R.string.rates_schedule) else
                    if (parentType == 301) context.getString(R.string.buy_back) else ""
            } ?: "")

            //Only show save button for privileged users
            if (currentSystem?.isPrivileged == true) {
                setImageTwoDescription(true, getString(R.string.save))
                setOption_2(R.drawable.ic_save, SaveAddClickListener(0,this@TimeOfUseFragment))
            }
        }

        //Generate Adapter and inject it with a prepopulated list
        val rvTimeItems = requireView().findViewById<RecyclerView>(R.id.rvTimeItems)
        rvTimeItems.layoutManager = LinearLayoutManager(context)
        val tariff = if (parentType == 301)
            TariffUtility.getBuyBackTariff(currentSystem?.tariff)
        else currentSystem?.tariff

        // The tariff goes to the adapter only when its first season's first day has more than one
        // period. With one period or none, the adapter receives null.
        val tariffToCheck = if((tariff?.seasons?.getOrNull(0)?.days?.getOrNull(0)?.periods?.size ?: 0) > 1) tariff else null
        rvTimeItems.adapter = TimeUseAdapter(tariffToCheck, this@TimeOfUseFragment,this@TimeOfUseFragment)

        tariffToCheck?.let {
           // The checkbox starts checked when the tariff varies by week or by week and season.
           // Buy-back mode checks the buy-back tariff instead.
           requireView().findViewById<CheckBox>(R.id.cbRatesDiff).isChecked = if(parentType == 301)
               TariffUtility.getBuyBackTariff(currentSystem?.tariff)?.let { buyBackTariff -> TariffUtility.differsByWeek(buyBackTariff) || TariffUtility.differsByWeekAndSeason(buyBackTariff) }?: false
           else TariffUtility.differsByWeek(it) || TariffUtility.differsByWeekAndSeason(it)}

        // Toggling the checkbox switches the adapter's weekend rows; the save pass reads the same
        // checkbox.
        requireView().findViewById<CheckBox>(R.id.cbRatesDiff).setOnCheckedChangeListener{ _, checked ->
            (requireView().findViewById<RecyclerView>(R.id.rvTimeItems).adapter as? TimeUseAdapter)?.setShowWeekends(checked)
            requireView().findViewById<RecyclerView>(R.id.rvTimeItems).adapter?.notifyDataSetChanged()
        }

        requireView().findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener(SaveAddClickListener(1,this@TimeOfUseFragment))

    }

    override fun onClick(view: View?) {
        //add Condition for leave confirmation
        when (view?.id) {
            // Leaving needs confirmation. Cancel keeps the screen, and OK switches to the systems
            // tab.
            R.id.toolbarLeftOptionId -> {
                activity?.apply {
                    AlertDialog.Builder(this)
                        .setTitle(R.string.confirm)
                        .setMessage(getString(R.string.exit_confirmation))
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.okay, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                Timber.i("Close single rates fragment")
                                (activity as? MainActivity)?.gotoSystemsTab()
                            }

                        })
                        .setCancelable(false)
                        .show()
                }

            }
            R.id.imgViewTwo -> {
                // Rows whose tag is a SeasonItem are removed from the adapter's list, and the add
                // button's dimming is recomputed.
                if (view?.tag is Constants.SeasonItem) {
                    val rv = requireView().findViewById<RecyclerView>(R.id.rvTimeItems)
                    val adapt = (rv.adapter as? TimeUseAdapter)
                    (view?.tag as? Constants.SeasonItem)?.let { item ->
                        adapt?.let {
                            val index = it.mSeasons?.indexOf(item)
                            it.mSeasons?.remove(item)
                            it.notifyDataSetChanged()

                        }
                    }
                    checkSeasonsLimit()
                }
            }
        }
    }

    override fun onChange(view: View, t: Constants.TouSeasonItem, day: Day?, position: Int) {

        if (view.tag is Constants.TouSeasonItem) {
            val item: Constants.TouSeasonItem? = view.tag as? Constants.TouSeasonItem
            // The shared must-charge values are written onto the day before it is serialized for
            // the editor.
            day?.mustChargeDuration = mustChargeDuration
            day?.mustChargeStart = mustChargeStart
            //Forward edited item to new fragment
            (activity as? MainActivity)?.apply {
                val context = this@TimeOfUseFragment.context
                //based on id of view define which is weekend/weekdays

                val fragment = EditTimeUseFragment()
                fragment.arguments = Bundle().apply {
                    // The weekend flag comes from which view was tapped. Together with the
                    // checkbox state, it tells serializeSeason how to serialize the day.
                    val weekend = view.id == R.id.tvWeekend
                    val separateWeekend = requireView().findViewById<CheckBox>(R.id.cbRatesDiff).isChecked
                    putInt("PARENT_TYPE", parentType)
                    day?.let {
                        putString("SEASON_DAY", TariffUtility.serializeSeason(it,weekend,separateWeekend))
                    }
                    context?.let { context ->
                        putString(
                            "SEASON",
                            t.peak?.getText(context)
                        )
                    }
                    putInt("POSITION", position)

                }
                addFragment(fragment, true, true)
            }
        }

    }

    /**
     * Dims the add button to half opacity at four or more seasons and restores full opacity below
     * that. The add listener enforces the limit itself.
     */
    fun checkSeasonsLimit(){
        if((requireView().findViewById<RecyclerView>(R.id.rvTimeItems).adapter as? TimeUseAdapter)?.itemCount ?: 0 >= 4){
            requireView().findViewById<FloatingActionButton>(R.id.fabAdd).alpha = 0.5f
        }else{
            requireView().findViewById<FloatingActionButton>(R.id.fabAdd).alpha = 1.0f
        }
    }
}
