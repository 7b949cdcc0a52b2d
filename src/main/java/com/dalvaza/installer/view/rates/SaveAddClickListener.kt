/*
 * Handles the two buttons of the time-of-use screen: mode 0 is save and mode 1 is add season. Save
 * rebuilds a Tariff from the season items held by TimeUseAdapter. As it goes, it checks them and
 * records problems in the fragment's shared mError flag. It then either shows an error dialog, or
 * stores the tariff on currentSystem and sends it through viewModel.setTariff. The side of the
 * tariff that is not being edited is copied from the existing tariff, so saving keeps it. Add
 * appends an empty TouSeasonItem while there are fewer than four, then refreshes the add button
 * through checkSeasonsLimit.
 */
package com.dalvaza.installer.view.rates

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Day
import com.dalvaza.installer.model.data.Season
import com.dalvaza.installer.model.data.SingleRate
import com.dalvaza.installer.model.data.Tariff
import com.dalvaza.installer.repository.RatesRepo
import com.dalvaza.installer.utils.Constants
import com.dalvaza.installer.utils.TariffUtility
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.view.adapter.TimeUseAdapter
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.home.MainActivity
import timber.log.Timber
import java.util.ArrayList
import java.util.Locale

class SaveAddClickListener(private val mode: Int, private val fragment: TimeOfUseFragment) : View.OnClickListener {


    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                // Only an explicit false blocks saving; a null currentSystem falls through to the
                // save path.
                if (fragment.currentSystem?.isPrivileged == false) {
                    val message = fragment.getString(R.string.authorization_error_tariff)
                    fragment.activity?.let { activity ->
                        try {
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    val bundle = Bundle()
                    bundle.putString("error", fragment.getString(R.string.authorization_error_tariff))
                    fragment.logEvent("rates_schedule_not_authorized", bundle)
                } else {
                    val message = fragment.getString(R.string.saving)
                    Utility.showProgressBar(fragment.activity, message)
                    // Reset first so that only problems found in this pass decide whether the
                    // tariff is sent.
                    fragment.mError =false;
                    // 301 is the parent type that TimeOfUseFragment also uses for its buy-back
                    // title and buy-back tariff.
                    val isBuyBack = fragment.parentType == 301
                    val buyBackTariff = fragment.currentSystem?.tariff
                    val newTariff = Tariff(0, buyBackTariff?.currency, ArrayList(), ArrayList())



                    // This keeps the side being left alone. In buy-back mode the purchase side
                    // (the single rate's rate, or the seasons) is copied, and the edited seasons
                    // later go to seasonsSell. Otherwise the sell side is copied and the edited
                    // seasons go to seasons. A null existing tariff leaves both lists empty.
                    buyBackTariff?.let {
                        if(isBuyBack){
                            if(TariffUtility.isSimpleSingleRate(it)){
                                newTariff.singleRate = SingleRate(sell = 0f, rate = it.singleRate?.rate ?: 0f)
                            }else{
                                newTariff.seasons?.addAll(buyBackTariff.seasons ?: ArrayList())
                            }
                        }else{
                            if(TariffUtility.isSimpleBuyBackRate(it)){
                                newTariff.singleRate = SingleRate(sell = it.singleRate?.sell ?: 0f, rate = 0f)
                            }else{
                                newTariff.seasonsSell?.addAll(buyBackTariff.seasonsSell ?: ArrayList())
                            }
                        }
                    }

                    newTariff.currency = fragment.currentSystem?.currency
                    val months = mutableListOf<Int>()
                    // The count is read once; each loop pass looks the adapter up again to fetch
                    // its item.
                    val itemCount = (fragment.view?.findViewById<RecyclerView>(R.id.rvTimeItems)?.adapter as? TimeUseAdapter)?.itemCount ?: 0
                    //iterate all items on adapter and build Tariff
                    for (index in 0 until itemCount) {
                        val item = (fragment.view?.findViewById<RecyclerView>(R.id.rvTimeItems)?.adapter as? TimeUseAdapter)?.mSeasons?.get(
                            index
                        ) as Constants.TouSeasonItem

                        val days = ArrayList<Day>()
                        // The name comes from the 1-based position, so index 0 gives "season_1".
                        // With a single item the season keeps the all-year peak text and the start
                        // "1/1".
                        val tmpSeason = Season(
                            days,
                            "season_${index + 1}",
                            Constants.SeasonPeak.ALL_YEAR_LONG.name.toLowerCase(Locale.getDefault()),
                            "1/1"
                        )

                        tmpSeason.apply {
                            // Only with several seasons does the item's own start month apply.
                            if (itemCount > 1) {

                                start = item.start
                                peak = Constants.SeasonPeak.ALL_YEAR_LONG

                            }
                        }

                        //Evaluate if weekday have data to assign
                        val weekdays = item.weekdays
                        // A day that is present but has an empty period list counts as an error
                        // and is not added. A null day is skipped without any error.
                        if (weekdays != null && weekdays.periods?.isEmpty() == true) {
                            fragment.mError = true
                        } else {
                            weekdays?.let { tmpSeason.days?.add(it) }
                        }

                        //Adding additional months field
                        if (itemCount > 1) {
                            // Start months must be unique. With starts 1, 6, 6, the third item
                            // gets monthError = true and mError is set, while the first two are
                            // cleared.
                            if (months.contains(item.start)) {
                                item.monthError = true
                                fragment.mError = true
                            } else {
                                months.add(item.start)
                                item.monthError = false
                            }
                        }

                        // Weekend data is used only while the separate-weekend checkbox is
                        // checked; otherwise it is ignored even if set.
                        if (fragment.requireView().findViewById<CheckBox>(R.id.cbRatesDiff).isChecked) {
                            //Evaluate if weekend have data to assign
                            val weekend = item.weekend
                            if (weekend != null && weekend.periods?.isEmpty() == true) {
                                fragment.mError = true
                            } else {
                                weekend?.let { tmpSeason.days?.add(it) }
                            }
                        }


                        // The edited seasons land on the opposite list from the one copied in
                        // above.
                        if (isBuyBack) {
                            newTariff.seasonsSell?.add(tmpSeason)
                        } else {
                            newTariff.seasons?.add(tmpSeason)
                        }

                    }

                    // Storage settings pass through unchanged from the existing tariff.
                    newTariff.storageSettings = buyBackTariff?.storageSettings

                    //Notify Ui and review wrong fields
                    (fragment.requireView().findViewById<RecyclerView>(R.id.rvTimeItems)?.adapter)?.notifyDataSetChanged()

                    // On error the progress bar is hidden and nothing is stored or sent. The
                    // adapter refresh above lets rows show their monthError.
                    if (fragment.mError) {
                        Utility.hideProgressBar(fragment.activity)
                        val errorDialogFragment = ErrorDialogFragment()
                        errorDialogFragment.let {
                            it.mTitle = fragment.getString(R.string.error)
                            it.mDescription = fragment.getString(R.string.review_invalid_fields)
                            it.mNegativeButton = fragment.getString(R.string.okay)

                            val fragmentManager: FragmentManager? =
                                fragment.activity?.supportFragmentManager
                            try {
                                if (!it.isAdded) {
                                    fragmentManager?.let { manager ->
                                        it.isCancelable = false
                                        it.show(manager, "")
                                    }
                                    fragmentManager?.executePendingTransactions()

                                }
                            } catch (ex: Exception) {
                                ex.localizedMessage?.let { it1 -> Timber.e(it1) }
                            }
                        }
                    } else {
                        //Submit to server
                        fragment.currentSystem?.tariff = newTariff
                        // Before sending, the tariff is tagged with the system id and marked
                        // createdOffline.
                        fragment.currentSystem?.tariff?.tSystemId= fragment.currentSystem?.systemId
                        fragment.currentSystem?.tariff?.createdOffline =true
                        fragment.currentSystem?.let { it ->
                            val bundle = Bundle()
                            // Both callbacks end by switching MainActivity to the systems tab.
                            fragment.viewModel?.setTariff(it, object : RatesRepo.OnResultListener {
                                override fun onSuccess() {
                                    val message = fragment.getString(R.string.config_saved)
                                    fragment.context?.let { context ->
                                        try {
                                            if (!TextUtils.isEmpty(message)) {
                                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                                            }
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                        }
                                    }
                                    fragment.logEvent("rates_schedule_updated", bundle)
                                    (fragment.activity as? MainActivity)?.gotoSystemsTab()
                                }

                                // The failure path still reports the saved text, followed by the
                                // set_envoy_rate_error text, and logs rates_schedule_update_error.
                                override fun onError(errorResult: Any?) {
                                    val message = fragment.getString(R.string.config_saved)
                                    val errorMessage = message+ System.getProperty("line.separator")+ fragment.getString(R.string.set_envoy_rate_error)
                                    val toastMessage = "$message $errorMessage"
                                    fragment.context?.let { context ->
                                        try {
                                            if (!TextUtils.isEmpty(toastMessage)) {
                                                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show()
                                            }
                                        } catch (e: Throwable) {
                                            e.printStackTrace()
                                        }
                                    }

                                    bundle.putString("error", message)
                                    fragment.logEvent("rates_schedule_update_error", bundle)
                                    (fragment.activity as? MainActivity)?.gotoSystemsTab()
                                }

                            })
                        }
                    }


                }
            }
            1 -> {
            val itemCount = (fragment.requireView().findViewById<RecyclerView>(R.id.rvTimeItems).adapter as? TimeUseAdapter)?.itemCount ?: 0
            // At most four seasons are allowed. With 4 items, a tap only shows max_seasons_added
            // with 4 formatted into it.
            if( itemCount >= 4){
                val message = String.format(fragment.getString(R.string.max_seasons_added), 4)
                fragment.context?.let { context ->
                    try {
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }else{
                (fragment.requireView().findViewById<RecyclerView>(R.id.rvTimeItems).adapter as? TimeUseAdapter)?.mSeasons?.add(
                    Constants.TouSeasonItem()
                )
                (fragment.requireView().findViewById<RecyclerView>(R.id.rvTimeItems).adapter as? TimeUseAdapter)?.notifyDataSetChanged()
                // This rechecks after adding, so the button dims as soon as the fourth season
                // appears.
                fragment.checkSeasonsLimit()
            }
        }
            else ->                 throw NullPointerException()
        }
    }
}
