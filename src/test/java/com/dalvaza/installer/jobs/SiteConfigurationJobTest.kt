package com.dalvaza.installer.jobs

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.GenericWebViewFragment
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/**
 * On an Ensemble site the hub's site configuration row lists the backup type; choosing whole home
 * backup there and saving stores it with the site in the cloud.
 */
@RunWith(RobolectricTestRunner::class)
class SiteConfigurationJobTest : MainScreenJobTest() {

    @Test
    fun wholeHomeBackupIsStoredWithTheSite() {
        // The cloud's app configuration, with the US among the Ensemble countries.
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        cloud.putData("/app_config.json", config)
        val siteId = cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Cedar Court","stage":3,"country":"US",
            "backup_type":1,"exp_solrovo_count":1,"envoys":[{"serial_number":"122233445566","part_number":"800-00555-r03"}],
            "solrovos":[{"serial_number":"482233445566","reporting_envoy":"122233445566"}]}""").asJsonObject)
        val main = openMain()

        tap(openHub(main).row(Screen.SITE_CONFIGURATION))
        idle(2000)
        tapRow(main.top.requireView().findViewById<RecyclerView>(R.id.rvSiteConfiguration), main.getString(R.string.select_backup_type))
        val backup = main.top.requireView()
        tap(backup.findViewById<View>(R.id.rb_full))
        tap(backup.findViewById<View>(R.id.btSave))
        waitFor { cloud.system(siteId)!!.get("backup_type").asInt == 2 }

        assertEquals(2, cloud.system(siteId)!!.get("backup_type").asInt)
    }
}

/**
 * Partial backup asks which panel the consumption CT monitors; with the main service panel chosen the choice is
 * stored with the site.
 */
@RunWith(RobolectricTestRunner::class)
class PartialBackupJobTest : MainScreenJobTest() {

    @Test
    fun partialBackupWithMainServicePanelIsStoredAndShown() {
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        cloud.putData("/app_config.json", config)
        // The system controller as the cloud lists it: the device and its gateway's group.
        val siteId = cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Birch Lane","stage":3,"country":"US",
            "backup_type":2,"exp_solrovo_count":1,"envoys":[{"serial_number":"122233445566","part_number":"800-00555-r03"}],
            "solrovos":[{"serial_number":"482233445566","reporting_envoy":"122233445566"}],
            "solrovo":[{"envoy_serial_number":"122233445566","solrovo_serial_numbers":["482233445566"]}]}""").asJsonObject)
        val main = openMain()

        tap(openHub(main).row(Screen.SITE_CONFIGURATION))
        idle(2000)
        tapRow(main.top.requireView().findViewById<RecyclerView>(R.id.rvSiteConfiguration), main.getString(R.string.select_backup_type))
        val backup = main.top.requireView()
        tap(backup.findViewById<View>(R.id.rb_partial))
        tap(backup.findViewById<View>(R.id.btSave))
        idle(1000)
        assertEquals(main.getString(R.string.please_select_consumption_ct_monitor), ShadowToast.getTextOfLatestToast())
        tap(backup.findViewById<View>(R.id.rb_main_service_panel))
        tap(backup.findViewById<View>(R.id.btSave))
        waitFor { cloud.system(siteId)!!.get("backup_type").asInt == 1 }

        assertEquals(1, cloud.system(siteId)!!.get("partial_backup_type").asInt)
        // Back on the site configuration list, the backup type row shows the saved choice.
        idle(2000)
        val shown = rows(main.top.requireView().findViewById(R.id.rvSiteConfiguration)).map { texts(it) }
        assertTrue("$shown", shown.any { main.getString(R.string.select_backup_type) in it && main.getString(R.string.partial_home_backup) in it })
    }
}

/** With the load-control paywall on and no kit purchased, the dry contact row offers the purchase instead of going on. */
@RunWith(RobolectricTestRunner::class)
class DryContactPaywallJobTest : MainScreenJobTest() {

    @Test
    fun dryContactRowShowsThePurchaseDialog() {
        cloud.setAbFeature("ITK_LC_Paywall", true)
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        cloud.putData("/app_config.json", config)
        cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Aspen Row","stage":3,"country":"US",
            "backup_type":2,"exp_solrovo_count":1,"envoys":[{"serial_number":"122233445566","part_number":"800-00555-r03"}],
            "solrovos":[{"serial_number":"482233445566","reporting_envoy":"122233445566"}]}""").asJsonObject)
        val main = openMain()

        tap(openHub(main).row(Screen.SITE_CONFIGURATION))
        idle(2000)
        val settings = main.top
        tapRow(settings.requireView().findViewById<RecyclerView>(R.id.rvSiteConfiguration), main.getString(R.string.dry_contact_configuration))
        idle(1000)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.learn_more)))
        assertEquals(settings, main.top)
    }
}

/**
 * An Ensemble 3 site with IQ8 microinverters and an R3 battery reaches PCS export limiting from its site
 * configuration; the export limiting screen lists main panel upgrade avoidance and the battery's oversubscription.
 */
@RunWith(RobolectricTestRunner::class)
class ExportLimitingJobTest : MainScreenJobTest() {

    @Test
    fun exportLimitingListsMainPanelAvoidanceAndOversubscription() {
        cloud.setAbFeature("ITK_Allow_Encharge_Oversubsciption_Support", true)
        // The cloud's app configuration: the US among the Ensemble countries, the part numbers' products.
        val config = JsonParser.parseString(URL(cloud.url() + "app_config.json").readText()).asJsonObject
        config.add("ensemble_countries", JsonParser.parseString("""["US"]"""))
        config.add("scan_info", JsonParser.parseString("""{"comms_kit":[],"envoy":[],"micro":[],"lck":[],"q_relay":[],
            "solrovo":[{"part_num":"860-00276-r28","product":"SOLROVO_R3"}],
            "encharge":[{"part_num":"836-00750-r31","product":"ENCHARGE_R3_5P"}]}"""))
        cloud.putData("/app_config.json", config)
        cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Elm Park","stage":3,"country":"US","backup_type":2,
            "exp_solrovo_count":1,"exp_encharge_count":1,"envoys":[{"serial_number":"122233445566","part_number":"800-00555-r03"}],
            "inverters":[{"serial_number":"482301234567","part_number":"800-01127-r02"}],
            "solrovos":[{"serial_number":"482233445566","part_number":"860-00276-r28","reporting_envoy":"122233445566"}],
            "solrovo":[{"envoy_serial_number":"122233445566","solrovo_serial_numbers":["482233445566"]}],
            "encharges":[{"serial_number":"482211000111","part_number":"836-00750-r31","reporting_envoy":"122233445566"}],
            "encharge":[{"envoy_serial_number":"122233445566","encharge_serial_numbers":["482211000111"]}]}""").asJsonObject)
        val main = openMain()

        tap(openHub(main).row(Screen.SITE_CONFIGURATION))
        idle(2000)
        tapRow(main.top.requireView().findViewById<RecyclerView>(R.id.rvSiteConfiguration), main.getString(R.string.pcs_export_limiting))
        val rows = rows(main.top.requireView().findViewById(R.id.rvPCSExport)).map { texts(it) }
        assertTrue("$rows", rows.any { main.getString(R.string.main_panel_upgrade_avoidance) in it })
        assertTrue("$rows", rows.any { main.getString(R.string.encharge_oversubscription) in it })
        // The oversubscription row opens the cloud's PCS activation page of the site.
        tapRow(main.top.requireView().findViewById(R.id.rvPCSExport), main.getString(R.string.encharge_oversubscription))
        waitFor { main.top is GenericWebViewFragment }
        assertTrue("${main.top}", main.top is GenericWebViewFragment)
    }
}
