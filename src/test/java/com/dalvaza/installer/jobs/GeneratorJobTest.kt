package com.dalvaza.installer.jobs

import android.app.Activity
import android.app.AlertDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeviceType
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.custom.ErrorDialogFragment
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A site "Generator Site" expecting a gateway and a generator, in the US, where the cloud's app configuration adds generators. */
abstract class GeneratorSiteJobTest : SiteStepsJobTest() {

    protected fun addGeneratorSite() = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject.let { config ->
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        cloud.putData("/app_config.json", config)
        cloud.addSystem(EMAIL, site("Generator Site").apply {
            addProperty("expected_envoy_count", 1)
            addProperty("expected_generator_count", 1)
            add("envoys", JsonArray().apply { add(JsonObject().apply {
                addProperty("serial_number", GATEWAY_SERIAL)
                addProperty("part_number", "800-00654-r08")
            }) })
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class GeneratorJobTest : GeneratorSiteJobTest() {

    /**
     * From the site's Devices and Arrays list a generator is added: its ratings, an auto start with warm-up, cool-down
     * and a weekly exercise, battery optimisation with quiet hours across midnight; the cloud holds what was entered.
     * Reopened, the list's generator row shows its details, where it is removed: the result shows and the cloud drops it.
     */
    @Test
    fun addedGeneratorWithExerciseAndQuietHoursReachesTheCloud() {
        val id = addGeneratorSite()
        val main = openMain()
        openStep(main, "Generator Site", Screen.DEVICE_AND_ARRAY)
        fun tapGenerator() {
            val groups = rows((top(main) as DeviceAndArrayFragment).requireView().findViewById(R.id.rvDeviceArray))
            (groups.firstOrNull { it.tag == DeviceType.GENERATOR } ?: throw AssertionError("no generator in ${groups.map { it.tag }}")).let(::tap)
            idle()
        }
        tapGenerator()

        val view = (top(main) as GeneratorEditDetailsFragment).requireView()
        fun type(field: Int, text: String) = type(view.findViewById<EditText>(field), text)
        fun pick(field: Int, hour: Int, minute: Int) {
            tap(view.findViewById<View>(field))
            (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(hour, minute) }
                .getButton(DialogInterface.BUTTON_POSITIVE).let(::tap)
            idle()
        }
        type(view.findViewById<View>(R.id.scanGeneratorID).findViewById<EditText>(R.id.et_serial_number), "GEN202600001")
        type(R.id.etManufacturerName, "Kohler")
        type(R.id.etModel, "20RCA")
        type(R.id.etGeneratorType, "Standby")
        type(R.id.etStartType, app.getString(R.string.auto))
        type(R.id.etGeneratorNameplateRating, "20000")
        type(R.id.etMaxContinuousGenAmps, "83")
        type(R.id.etMaxGenEfficiency, "90")
        type(R.id.etMinGenEfficiency, "20")
        type(R.id.etMinutesOfWarmUp, "2")
        type(R.id.etMinutesOfCoolDown, "5")
        type(R.id.etInterval, "2")
        type(R.id.etDuration, "20")
        type(R.id.etDayInAWeek, "Tuesday")
        pick(R.id.etTime, 9, 30)
        tap(view.findViewById<View>(R.id.tvBatteryOptimisation))
        tap(view.findViewById<View>(R.id.switchQuietTime))
        pick(R.id.etQuietTimeStartTime, 22, 0)
        pick(R.id.etQuietTimeStopTime, 6, 0)
        tap(view.findViewById<View>(R.id.btDone))
        idle(3000)

        val generator = cloud.system(id).getAsJsonObject("generators")
        assertEquals(listOf("GEN202600001", "Kohler", "20RCA", "Standby", "Auto"),
            listOf("id", "manufacturer", "model", "gen_type", "start_method").map { generator.get(it).asString })
        assertEquals(listOf(20000, 83, 90, 20, 2, 5),
            listOf("name_plate_rating_wat", "max_cont_gen_amps", "max_gen_efficiency_perc", "min_gen_loading_perc",
                "warm_up_mins", "cool_down_mins").map { generator.get(it).asInt })
        val exercise = generator.getAsJsonObject("exercise_config")
        assertEquals(listOf("2", "570", "20", "Tue"), listOf("freq_in_weeks", "start", "duration", "day").map { exercise.get(it).asString })
        // Quiet hours 22:00-06:00 split the day: quiet from midnight, normal until 22:00, quiet to midnight.
        val periods = generator.getAsJsonObject("schedule").getAsJsonArray("default")[0].asJsonObject
            .getAsJsonArray("days")[0].asJsonObject.getAsJsonArray("periods").map { it.asJsonObject }
        assertEquals(listOf("quiet_0:0:360", "normal_1:360:960", "quiet_2:1320:120"),
            periods.map { "${it.get("id").asString}:${it.get("start").asInt}:${it.get("duration").asInt}" })

        // Back to the site list, the site's Devices and Arrays reopened: the generator row opens its details.
        repeat(2) { main.onBackPressed(); idle() }
        openStep(main, "Generator Site", Screen.DEVICE_AND_ARRAY)
        tapGenerator()
        tap((top(main) as GeneratorDetailsFragment).requireView().findViewById<View>(R.id.btDeleteGenerator))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).let(::tap)
        idle(3000)
        val result = checkNotNull(shown(main, ErrorDialogFragment::class.java)) { "no removal result" }.requireView()
        assertEquals(app.getString(R.string.ok), result.findViewById<TextView>(R.id.bt_report).text.toString())
        assertNull(cloud.system(id).get("generators"))
    }
}

@RunWith(RobolectricTestRunner::class)
class GeneratorSerialRecreateJobTest : GeneratorSiteJobTest() {

    /** A generator serial typed on the serial number screen, recreated before Done, reaches the generator's serial field. */
    @Test
    fun typedGeneratorSerialSurvivesRecreation() {
        addGeneratorSite()
        val main = openMain()
        openStep(main, "Generator Site", Screen.DEVICE_AND_ARRAY)
        tap(row((top(main) as DeviceAndArrayFragment).requireView().findViewById(R.id.rvDeviceArray)) { it.tag == DeviceType.GENERATOR })
        idle()
        tap((top(main) as GeneratorEditDetailsFragment).requireView().findViewById<View>(R.id.scanGeneratorID)
            .findViewById<View>(R.id.et_serial_number))
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(SerialNumberActivity::class.java, asked).setup().also { idle() }
        type(screen.get().findViewById<EditText>(R.id.etSerialNumberGenerator), "GEN202600001")
        val entry = screen.recreate().get().also { idle() }
        tap(entry.findViewById<View>(R.id.bDone))
        assertEquals(Activity.RESULT_OK, shadowOf(entry).resultCode)
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, shadowOf(entry).resultIntent)
        idle()
        assertEquals("GEN202600001", (top(main) as GeneratorEditDetailsFragment).requireView().findViewById<View>(R.id.scanGeneratorID)
            .findViewById<EditText>(R.id.et_serial_number).text.toString())
    }
}
