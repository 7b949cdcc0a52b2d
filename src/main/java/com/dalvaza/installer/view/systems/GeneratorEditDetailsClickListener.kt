/*
 * Handles clicks on the generator edit-details screen. Each listener instance is bound to one
 * action code, and onClick picks the branch for that code. Every branch reaches the screen through
 * the wrapped GeneratorEditDetailsFragment, reading its views and calling its helpers. The save
 * branch runs the fragment's validation and collects the form into a JSON object shaped like a
 * generator configuration. Gson then turns that JSON into GeneratorSettings, a few flags are
 * adjusted, and the result goes to the fragment's view model. Other branches open time fields,
 * start the serial-number activity, show two info dialogs or clear the serial number held in the
 * view model.
 */
package com.dalvaza.installer.view.systems

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment

import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.service.SiteDataManager
import com.dalvaza.installer.view.custom.CustomEditText
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber
import unnamed.DialogClickListeners

/**
 * The action code and target are fixed at construction. onClick dispatches only on the code, so
 * this one class serves nine different click actions.
 */
class GeneratorEditDetailsClickListener(
    private val action: Int,
    private val `object`: Any
) : View.OnClickListener {
    /**
     * Casts on every access, so `object` must be a GeneratorEditDetailsFragment. Anything else
     * makes the first fragment use in onClick throw ClassCastException, because the constructor
     * accepts any type and nothing checks it earlier.
     */
    private val fragment: GeneratorEditDetailsFragment
        get() = `object` as GeneratorEditDetailsFragment

    /**
     * The clicked view argument is not used. Every branch finds the views it needs through the
     * fragment's root view, and requireView throws IllegalStateException if the fragment has no
     * view at click time.
     */
    override fun onClick(v: View?) {
        when (action) {
            // Passes 0 as the first argument, together with the serial-number text currently in
            // the field nested inside the scanGeneratorID container. The manual-entry branch below
            // differs only in passing 1.
            SCAN_SERIAL_NUMBER_ID -> {
                val fragment = fragment
                fragment.startSerialNumberActivity(
                    0,
                    fragment.requireView().findViewById<View>(R.id.scanGeneratorID)
                        .findViewById<CustomEditText>(R.id.et_serial_number).text.toString()
                )
            }
            // Hands the quiet-time start field to the fragment's shared time-field handler. The
            // stop-time and exercise-time branches do the same with their own fields.
            EDIT_QUIET_TIME_START_TIME_ID -> {
                fragment.requireView().findViewById<CustomEditText>(R.id.etQuietTimeStartTime)
                    .also {
                        fragment.onClickForTimeFields(clickedView = it)
                    }
            }
            EDIT_QUIET_TIME_STOP_TIME_ID -> {
                fragment.requireView().findViewById<CustomEditText>(R.id.etQuietTimeStopTime)
                    .also {
                        fragment.onClickForTimeFields(clickedView = it)
                    }
            }
            // Save path. Nothing is built unless checkValidation returns true in its first
            // element; otherwise its second element is the message shown in the else branch at the
            // end.
            VALIDATION_LISTENER -> {
                val fragment = fragment
                val isValidData = fragment.checkValidation()
                if (isValidData.first) {
                    // Template for the generator JSON. In both start-type branches below, every
                    // key of this template is either overwritten or removed, so none of its
                    // placeholder strings reach Gson. It only gives the object its starting key
                    // set, and "id" is added separately.
                    var generatorObject = JSONObject(
                        "{\n" +
                                "  \"max_cont_gen_amps\": \"\",\n" +
                                "  \"min_gen_loading_perc\": \"\",\n" +
                                "  \"max_gen_efficiency_perc\": \"\",\n" +
                                "  \"name_plate_rating_wat\": \"\",\n" +
                                "  \"start_method\": \"Auto/Manual\",\n" +
                                "  \"warm_up_mins\": \"\",\n" +
                                "  \"cool_down_mins\": \"\",\n" +
                                "  \"model\": \"\",\n" +
                                "  \"manufacturer\": \"\",\n" +
                                "  \"gen_type\": \"\",\n" +
                                "  \"exercise_config\": {\n" +
                                "    \"freq_in_weeks\": \"\",\n" +
                                "    \"start\": \"\",\n" +
                                "    \"duration\": \"\",\n" +
                                "    \"day\": \"\"\n" +
                                "  },\n" +
                                "\n" +
                                "  \"default_soc\": {\n" +
                                "    \"start_soc\": \"\",\n" +
                                "    \"stop_soc\": \"\"\n" +
                                "  },\n" +
                                "\n" +
                                "  \"schedule\": {\n" +
                                "    \"default\": [{\n" +
                                "        \"id\": \"soc_plus_quiet\",\n" +
                                "        \"start\": \"\",\n" +
                                "        \"end\": \"\",\n" +
                                "        \"days\": [{\n" +
                                "          \"id\": \"\",\n" +
                                "          \"week_days\": \"\",\n" +
                                "          \"periods\": [{\n" +
                                "              \"id\": \"\",\n" +
                                "              \"start\": \"\",\n" +
                                "              \"duration\": \"\",\n" +
                                "              \"start_soc\": \"\",\n" +
                                "              \"stop_soc\": \"\",\n" +
                                "              \"setting\": \"\"\n" +
                                "            }\n" +
                                "          ]\n" +
                                "        }]\n" +
                                "      },\n" +
                                "      {\n" +
                                "        \"id\": \"scheduled\",\n" +
                                "        \"start\": \"\",\n" +
                                "        \"end\": \"\",\n" +
                                "        \"days\": [{\n" +
                                "          \"id\": \"\",\n" +
                                "          \"week_days\": \"\",\n" +
                                "          \"periods\": [{\n" +
                                "              \"id\": \"\",\n" +
                                "              \"start\": \"\",\n" +
                                "              \"duration\": \"\",\n" +
                                "              \"start_soc\": \"\",\n" +
                                "              \"stop_soc\": \"\",\n" +
                                "              \"setting\": \"\"\n" +
                                "            }\n" +
                                "          ]\n" +
                                "        }]\n" +
                                "      }\n" +
                                "    ]\n" +
                                "  }\n" +
                                "}"
                    )

                    // The serial number becomes the id. The id, manufacturer, model and gen_type
                    // values are stored as trimmed strings.
                    generatorObject.put(
                        "id",
                        fragment.requireView().findViewById<View>(R.id.scanGeneratorID)
                            .findViewById<CustomEditText>(R.id.et_serial_number)
                            .text.toString().trim()
                    )
                    generatorObject.put(
                        "manufacturer",
                        fragment.requireView()
                            .findViewById<CustomEditText>(R.id.etManufacturerName).text.toString()
                            .trim()
                    )
                    generatorObject.put(
                        "model",
                        fragment.requireView().findViewById<CustomEditText>(R.id.etModel).text
                            .toString().trim()
                    )
                    generatorObject.put(
                        "gen_type",
                        fragment.requireView()
                            .findViewById<CustomEditText>(R.id.etGeneratorType).text.toString()
                            .trim()
                    )
                    // The four numeric fields are parsed with toInt without trimming. Empty, blank
                    // or non-integer text throws NumberFormatException, and nothing in onClick
                    // catches it, so the click stops before any settings are sent.
                    generatorObject.put(
                        "max_cont_gen_amps",
                        fragment.requireView()
                            .findViewById<AppCompatEditText>(R.id.etMaxContinuousGenAmps).text.toString().toInt()
                    )
                    generatorObject.put(
                        "min_gen_loading_perc",
                        fragment.requireView()
                            .findViewById<AppCompatEditText>(R.id.etMinGenEfficiency).text.toString().toInt()
                    )
                    generatorObject.put(
                        "max_gen_efficiency_perc",
                        fragment.requireView()
                            .findViewById<AppCompatEditText>(R.id.etMaxGenEfficiency).text.toString().toInt()
                    )
                    generatorObject.put(
                        "name_plate_rating_wat",
                        fragment.requireView()
                            .findViewById<AppCompatEditText>(R.id.etGeneratorNameplateRating).text.toString().toInt()
                    )
                    // Keeps only the first space-separated word of the trimmed start-type text.
                    // For example, a text of "Auto start" would be stored as "Auto".
                    generatorObject.put(
                        "start_method",
                        fragment.requireView()
                            .findViewById<CustomEditText>(R.id.etStartType).text.toString().trim()
                            .split(" ")[0]
                    )

                    // The default SOC pair is fixed at 20 and 80 whatever the form holds. It
                    // replaces the template's empty strings in both start-type branches.
                    val defaultSoc = JSONObject()
                    defaultSoc.put("start_soc", 20)
                    defaultSoc.put("stop_soc", 80)

                    generatorObject.put("default_soc", defaultSoc)


                    // The auto branch runs only when the untrimmed start-type text exactly equals
                    // the localized auto string. Any other text, including that word with extra
                    // spaces, takes the manual branch, which drops the timing and schedule keys.
                    if (fragment.requireView().findViewById<CustomEditText>(R.id.etStartType)
                            .text.toString() == fragment.getString(R.string.auto)
                    ) {
                        // Warm-up and cool-down text passes through the fragment's removeUnitType
                        // before toInt, so whatever that returns must be an integer string or the
                        // parse throws.
                        generatorObject.put(
                            "cool_down_mins",
                            fragment.removeUnitType(
                                fragment.requireView()
                                    .findViewById<CustomEditText>(R.id.etMinutesOfCoolDown).text.toString()
                            ).toInt()
                        )
                        generatorObject.put(
                            "warm_up_mins",
                            fragment.removeUnitType(
                                fragment.requireView()
                                    .findViewById<CustomEditText>(R.id.etMinutesOfWarmUp).text.toString()
                            ).toInt()
                        )

                        // Interval and duration are trimmed after removeUnitType and then parsed.
                        // The exercise start comes from getTimeInMinutes applied to the exercise
                        // time text.
                        val exerciseConfig = JSONObject()
                        exerciseConfig.put(
                            "freq_in_weeks",
                            fragment.removeUnitType(
                                fragment.requireView()
                                    .findViewById<CustomEditText>(R.id.etInterval).text.toString()
                            ).trim().toInt()
                        )

                        exerciseConfig.put(
                            "start",
                            fragment.getTimeInMinutes(
                                fragment.requireView()
                                    .findViewById<CustomEditText>(R.id.etTime).text.toString()
                            )
                        )
                        exerciseConfig.put(
                            "duration",
                            fragment.removeUnitType(
                                fragment.requireView()
                                    .findViewById<CustomEditText>(R.id.etDuration).text.toString()
                            ).trim().toInt()
                        )

                        // Maps the chosen day text to a three-letter day by its position in the
                        // fragment's dayData: index 0 gives "Mon" through index 6 giving "Sun". If
                        // dayData is null, each branch compares against the string "null". Text
                        // that matches no entry leaves day empty, and if two entries are equal the
                        // first match wins.
                        var day = ""
                        fragment.requireView()
                            .findViewById<CustomEditText>(R.id.etDayInAWeek).text.toString().trim()
                            .also {
                                when (it) {
                                    fragment.dayData?.get(0).toString() -> day = "Mon"
                                    fragment.dayData?.get(1).toString() -> day = "Tue"
                                    fragment.dayData?.get(2).toString() -> day = "Wed"
                                    fragment.dayData?.get(3).toString() -> day = "Thu"
                                    fragment.dayData?.get(4).toString() -> day = "Fri"
                                    fragment.dayData?.get(5).toString() -> day = "Sat"
                                    fragment.dayData?.get(6).toString() -> day = "Sun"
                                }
                            }

                        exerciseConfig.put(
                            "day",
                            day
                        )

                        generatorObject.put(
                            "exercise_config",
                            exerciseConfig
                        )

                        // The array under schedule.default gets at most one entry, the
                        // battery-optimisation schedule. It stays empty when that checkbox is off.
                        val schedule = JSONObject()
                        val newSchedule = JSONArray()

                        val defaultSchedule = JSONObject()

                        // With battery optimisation on, one year-round schedule from 1/1 to 12/31
                        // is built. It has a single all_days entry listing every weekday, and its
                        // periods are split by quiet time. The !! throws NullPointerException if
                        // the layout lacks this checkbox.
                        if ((fragment.requireView()
                                .findViewById<AppCompatCheckBox>(R.id.tvBatteryOptimisation))!!.isChecked
                        ) {
                            defaultSchedule.put("id", "soc_plus_quiet")
                            defaultSchedule.put("start", "1/1")
                            defaultSchedule.put("end", "12/31")

                            val days = JSONArray()
                            val day = JSONObject()

                            val periods = JSONArray()

                            day.put("id", "all_days")
                            day.put("week_days", "Mon,Tue,Wed,Thu,Fri,Sat,Sun")
                            // Quiet time on: the day's 1440 minutes are covered by normal and
                            // quiet periods. Normal periods use the fragment's startSoc and
                            // stopSoc; quiet ones use startSocQuietTime and stopSocQuietTime.
                            if ((fragment.requireView()
                                    .findViewById<SwitchCompat>(R.id.switchQuietTime))!!.isChecked
                            ) {
                                // Split the day into normal and quiet periods; a quiet time
                                // that crosses midnight becomes two periods.
                                val mQuietPeriod = ArrayList<Pair<Int, Int>>()
                                // The code treats getTimeInMinutes values as minutes since
                                // midnight, capped at 24 * 60. A start later than the stop means
                                // the window wraps past midnight: start 1320 and stop 360 give the
                                // pairs (0, 360) and (1320, 1440). Equal start and stop take the
                                // else branch and yield one zero-length quiet pair.
                                if (fragment.getTimeInMinutes(
                                        fragment.requireView()
                                            .findViewById<CustomEditText>(R.id.etQuietTimeStartTime).text.toString()
                                    ) > fragment.getTimeInMinutes(
                                        fragment.requireView()
                                            .findViewById<CustomEditText>(R.id.etQuietTimeStopTime).text.toString()
                                    )
                                ) {
                                    mQuietPeriod.add(
                                        Pair(
                                            0,
                                            fragment.getTimeInMinutes(
                                                fragment.requireView()
                                                    .findViewById<CustomEditText>(R.id.etQuietTimeStopTime).text.toString()
                                            )
                                        )
                                    )
                                    mQuietPeriod.add(
                                        Pair(
                                            fragment.getTimeInMinutes(
                                                fragment.requireView()
                                                    .findViewById<CustomEditText>(R.id.etQuietTimeStartTime).text.toString()
                                            ),
                                            24 * 60
                                        )
                                    )
                                } else {
                                    // Non-wrapping window. For example, start 780 and stop 900
                                    // give the single pair (780, 900).
                                    mQuietPeriod.add(
                                        Pair(
                                            fragment.getTimeInMinutes(
                                                fragment.requireView()
                                                    .findViewById<CustomEditText>(R.id.etQuietTimeStartTime).text.toString()
                                            ),
                                            fragment.getTimeInMinutes(
                                                fragment.requireView()
                                                    .findViewById<CustomEditText>(R.id.etQuietTimeStopTime).text.toString()
                                            )
                                        )
                                    )
                                }
                                // Sorting puts a wrapped (0, stop) pair first, so the periods
                                // below come out in time order. The variable period holds the
                                // bounds of the last emitted span. The single id counter is shared
                                // by the normal_ and quiet_ ids, so their suffixes are unique and
                                // increase along the day.
                                val quiet = mQuietPeriod.sortedWith(compareBy { it.first })
                                var period = Pair(0, 0)
                                val qSize = quiet.size
                                var id: Int = 0
                                // Emits a leading normal span from midnight to the first quiet
                                // start, skipped when quiet time begins at 0. For (780, 900) this
                                // emits normal_0 at start 0 with duration 780, and period then
                                // ends at 780.
                                if (quiet[0].first != 0) {
                                    val quietTimePeriod = JSONObject()
                                    quietTimePeriod.put("id", "normal_" + id)
                                    quietTimePeriod.put("start", 0)
                                    quietTimePeriod.put("duration", quiet[0].first)
                                    quietTimePeriod.put("start_soc", fragment.startSoc)
                                    quietTimePeriod.put("stop_soc", fragment.stopSoc)
                                    quietTimePeriod.put("setting", "SOC")
                                    periods.put(quietTimePeriod)
                                    id += 1
                                    period = Pair(0, quiet[0].first)
                                }
                                // For each quiet pair, any gap since the previous span is first
                                // filled with a normal period, then the quiet period is emitted.
                                // Wrapped trace: i=0 finds no gap and emits quiet_0 at 0 for 360.
                                // At i=1, period ends at 360 rather than 1320, so normal_1 is
                                // emitted at 360 for 960, then quiet_2 at 1320 for 120.
                                for (i in 0 until qSize) {
                                    if (period.second != quiet[i].first) {
                                        val quietTimePeriod = JSONObject()
                                        quietTimePeriod.put("id", "normal_" + id)
                                        id += 1
                                        quietTimePeriod.put("start", period.second)
                                        quietTimePeriod.put(
                                            "duration",
                                            quiet[i].first - period.second
                                        )
                                        quietTimePeriod.put("start_soc", fragment.startSoc)
                                        quietTimePeriod.put("stop_soc", fragment.stopSoc)
                                        quietTimePeriod.put("setting", "SOC")
                                        periods.put(quietTimePeriod)
                                    }
                                    period = Pair(quiet[i].first, quiet[i].second)

                                    val quietTimePeriod = JSONObject()
                                    quietTimePeriod.put("id", "quiet_" + id)
                                    id += 1
                                    quietTimePeriod.put("start", quiet[i].first)
                                    quietTimePeriod.put("duration", quiet[i].second - quiet[i].first)
                                    quietTimePeriod.put("start_soc", fragment.startSocQuietTime)
                                    quietTimePeriod.put("stop_soc", fragment.stopSocQuietTime)
                                    quietTimePeriod.put("setting", "SOC")
                                    periods.put(quietTimePeriod)
                                }
                                // Emits a trailing normal span up to 1440, skipped when the last
                                // quiet pair ends at midnight as in the wrapped case. For (780,
                                // 900) it emits normal_2 at 900 for 540, so the durations 780 +
                                // 120 + 540 sum to 1440.
                                if (quiet[qSize - 1].second != 24 * 60) {
                                    val quietTimePeriod = JSONObject()
                                    quietTimePeriod.put("id", "normal_" + id)
                                    quietTimePeriod.put("start", quiet[qSize - 1].second)
                                    quietTimePeriod.put(
                                        "duration",
                                        24 * 60 - quiet[qSize - 1].second
                                    )
                                    quietTimePeriod.put("start_soc", fragment.startSoc)
                                    quietTimePeriod.put("stop_soc", fragment.stopSoc)
                                    quietTimePeriod.put("setting", "SOC")
                                    periods.put(quietTimePeriod)
                                }
                            } else {
                                // Quiet time off: one normal period covers the whole day, starting
                                // at 0 and lasting 1440 minutes.
                                val timePeriod = JSONObject()
                                timePeriod.put("id", "normal_0")
                                timePeriod.put("start", 0)
                                timePeriod.put("duration", 24 * 60)
                                timePeriod.put("start_soc", fragment.startSoc)
                                timePeriod.put("stop_soc", fragment.stopSoc)
                                timePeriod.put("setting", "SOC")
                                periods.put(timePeriod)
                            }
                            day.put("periods", periods)

                            days.put(day)
                            defaultSchedule.put("days", days)

                            newSchedule.put(defaultSchedule)
                        }

                        // In org.json, put with a null value removes the key. So with battery
                        // optimisation off, the schedule object is written with no default key at
                        // all rather than an empty array.
                        schedule.put("default", if (newSchedule.length() > 0) newSchedule else null)
                        generatorObject.put("schedule", schedule)
                    } else {
                        // Manual start: these puts pass null, which removes cool_down_mins,
                        // warm_up_mins, exercise_config and schedule from the object. The JSON
                        // that Gson reads therefore lacks those keys entirely rather than holding
                        // JSON nulls.
                        generatorObject.put("cool_down_mins", null)
                        generatorObject.put("warm_up_mins", null)

                        val exerciseConfig = JSONObject()
                        exerciseConfig.put("freq_in_weeks", null)

                        exerciseConfig.put("start", null)
                        exerciseConfig.put("duration", null)
                        exerciseConfig.put("day", null)

                        generatorObject.put("exercise_config", null)
                        generatorObject.put("schedule", null)
                    }


                    // Both logs run on every save that passes validation, and Log.d writes the
                    // complete JSON under the tag GENERATOR OBJECT. The save-tap analytics event
                    // is also logged only after validation passes, with no parameters.
                    Timber.i(
                        GeneratorEditDetailsFragment::class.java.simpleName,
                        "Generator object generated : $generatorObject"
                    )
                    Log.d("GENERATOR OBJECT", generatorObject.toString())
                    AnalyticsUtil.getInstance()
                        .logEvent(fragment.context, "systemDetails_save_tapped", null)

                    // Gson maps the JSON text onto GeneratorSettings, so the removed keys and an
                    // empty day string end up as that class's fields make them. The flags below
                    // are set on the resulting object after conversion, so they override anything
                    // the JSON held.
                    val generatorSettings = Gson().fromJson(generatorObject.toString(),
                        GeneratorSettings::class.java)

                    // chargeFromGen is not in the JSON at all; it is taken straight from its
                    // checkbox.
                    generatorSettings.chargeFromGen = fragment.requireView().findViewById<AppCompatCheckBox>(R.id.cbAllowGenChargeBattery).isChecked
                    // With autostart checked, the schedule built above is replaced by the
                    // fragment's existing generator schedule, but only when that schedule and its
                    // default both exist; otherwise the newly built one is kept. With autostart
                    // unchecked, the built schedule stays and only the flag is cleared.
                    if (fragment.requireView()
                            .findViewById<AppCompatCheckBox>(R.id.tvAutostart).isChecked
                    ) {
                        generatorSettings.enableAutostart = true
                        if (fragment.generator?.schedule != null && fragment.generator?.schedule?.default != null
                        )
                            generatorSettings.schedule = fragment.generator?.schedule
                    } else {
                        generatorSettings.enableAutostart = false
                    }
                    // Sends the settings to the view model, keyed by the system id. Nothing is
                    // sent when there is no system or no view model.
                    if (fragment.system != null) {
                        val systemId = fragment.system!!.systemId
                        fragment.generatorViewModel?.setSystemGenerators(systemId, generatorSettings)
                    }

                    // Runs after setSystemGenerators. The system's generators are replaced by the
                    // site-wide list from SiteDataManager, which becomes null when there is no
                    // site. The whole system is then assigned to the repo's systemData value.
                    fragment.system?.generators = SiteDataManager.getInstance().site?.generators
                    if (fragment.system != null) {
                        val system = fragment.system!!
                        fragment.generatorViewModel?.let { it.repo.systemData.value = system }
                    }
                } else {
                    // Validation failed. A long toast shows the returned message only when it is
                    // non-empty, and nothing is shown when the fragment has no context. Any
                    // exception thrown while showing the toast is caught and its stack trace
                    // printed, so the click does not crash.
                    fragment.context?.runCatching {
                        if (TextUtils.isEmpty(isValidData.second).not()) Toast.makeText(
                            this,
                            isValidData.second,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                        ?.onFailure { it.printStackTrace() }
                }
            }
            // Reuses the soft-starter dialog layout as a plain message view. Its heading and OK
            // button are hidden, and its link text view shows the charge-from-generator
            // description parsed as HTML.
            ALLOW_GEN_CHARGE_POP_UP_INFO -> {
                val dialogView =
                    fragment.layoutInflater.inflate(R.layout.dialog_soft_starter, null)
                if (dialogView != null) {
                    dialogView.findViewById<AppCompatTextView>(R.id.tvSoftStarterHeading).visibility =
                        View.GONE
                    dialogView.findViewById<AppCompatButton>(R.id.btSoftStarterOk).visibility =
                        View.GONE

                    // FROM_HTML_MODE_LEGACY is passed on API 24 and later; older releases only
                    // offer the single-argument fromHtml.
                    dialogView.findViewById<AppCompatTextView>(R.id.tvSoftStarterLink).text =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Html.fromHtml(
                                fragment.getString(R.string.allow_generator_charge_battery_popup_desc_without_link),
                                Html.FROM_HTML_MODE_LEGACY
                            )
                        } else {
                            Html.fromHtml(fragment.getString(R.string.allow_generator_charge_battery_popup_desc_without_link))
                        }
                    dialogView.findViewById<AppCompatTextView>(R.id.tvSoftStarterLink)
                        .setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL)
                    // LinkMovementMethod makes any links in the parsed HTML respond to taps.
                    dialogView.findViewById<AppCompatTextView>(R.id.tvSoftStarterLink)
                        .setMovementMethod(LinkMovementMethod.getInstance())
                }

                // The dialog is built only while the fragment has a context. Because it is not
                // cancelable, back presses and outside taps do not close it; only its positive
                // button does, handled by DialogClickListeners.allowGenChargeOkListener.
                val context = fragment.context
                if (null != context) {
                    val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                    builder.setView(dialogView)
                        .setPositiveButton(
                            R.string.ok_got_it,
                            DialogClickListeners.allowGenChargeOkListener
                        )
                        .setCancelable(false)

                    val dialog = builder.create()

                    dialog.show()
                }
            }
            // Uses the platform android.app.AlertDialog rather than the AppCompat one above. It is
            // likewise not cancelable and is closed through its positive button.
            QUIET_TIME_POP_UP_INFO -> {
                val builder: android.app.AlertDialog.Builder =
                    android.app.AlertDialog.Builder(fragment.context)
                builder.setTitle(R.string.quiet_time_caps)
                    .setMessage(R.string.quiet_time_popup_desc)
                    .setPositiveButton(
                        R.string.ok_got_it,
                        DialogClickListeners.quietTimeOkListener
                    )
                    .setCancelable(false)
                    .show()
            }
            // The exercise start-time field goes through the same time handler as the quiet-time
            // fields.
            EDIT_TIME_ID -> {
                fragment.requireView().findViewById<CustomEditText>(R.id.etTime).also {
                    fragment.onClickForTimeFields(clickedView = it)
                }
            }
            // Same as the scan branch, but passes 1 as the first argument.
            EDIT_ENTER_MANUALLY_NUMBER_ID -> {
                val fragment = fragment
                fragment.startSerialNumberActivity(
                    1,
                    fragment.requireView().findViewById<View>(R.id.scanGeneratorID)
                        .findViewById<CustomEditText>(R.id.et_serial_number).text.toString()
                )
            }
            // Clears the serial number held in the view model's generator repo by setting its
            // value to null. Nothing happens when there is no view model.
            CLEAR_SERIAL_NUMBER_LISTENER -> {
                fragment.generatorViewModel?.let {
                    it.generatorRepo.generatorSerialNumber.value = null
                }
            }

            else -> throw NullPointerException()
        }
    }


    /**
     * Action codes 0 to 8, one per when branch in onClick. Any other value given to the
     * constructor makes onClick throw NullPointerException from the else branch.
     */
    companion object {
        private const val SCAN_SERIAL_NUMBER_ID = 0
        private const val EDIT_QUIET_TIME_START_TIME_ID = 1
        private const val EDIT_QUIET_TIME_STOP_TIME_ID = 2
        private const val VALIDATION_LISTENER = 3
        private const val ALLOW_GEN_CHARGE_POP_UP_INFO = 4
        private const val QUIET_TIME_POP_UP_INFO = 5
        private const val EDIT_TIME_ID = 6
        private const val EDIT_ENTER_MANUALLY_NUMBER_ID = 7
        private const val CLEAR_SERIAL_NUMBER_LISTENER = 8
    }
}
