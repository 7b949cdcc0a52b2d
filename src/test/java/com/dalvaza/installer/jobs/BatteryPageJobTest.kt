package com.dalvaza.installer.jobs

import android.app.AlertDialog
import android.content.DialogInterface
import android.webkit.WebView
import com.dalvaza.installer.R
import com.dalvaza.installer.view.systems.bribetro.view.BribeTroActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The post-commissioning screen's battery step opens the site's battery page from the cloud. */
@RunWith(RobolectricTestRunner::class)
class BatteryPageJobTest : HubStepsJobTest() {

    @Test
    fun batteryPageLoadsFromTheCloud() {
        cloud.setAbFeature("ITK_BATTERY_NEW_MODULE", true)
        val id = cloud.addSystem(EMAIL, site("Battery Site").apply { addProperty("exp_encharge_count", 1) })
        val main = openMain()
        openHubRow(main, "Battery Site", "Post commissioning")
        openStep(main, app.getString(R.string.battery))

        val page = next(main, BribeTroActivity::class.java)
        idle(3000)
        val url = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue("$url", url.startsWith(cloud.url() + "battery?type=battery&siteId=$id&"))
    }
}

/** The home-owner walkthrough confirmed on the post-commissioning screen is marked complete in the cloud. */
@RunWith(RobolectricTestRunner::class)
class WalkthroughJobTest : HubStepsJobTest() {

    @Test
    fun walkthroughCompletionReachesTheCloud() {
        val id = cloud.addSystem(EMAIL, site("Walk Site"))
        val main = openMain()
        openHubRow(main, "Walk Site", "Post commissioning")
        openStep(main, app.getString(R.string.home_owner_walkthrough))
        tap((ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        idle(3000)

        assertTrue(cloud.system(id).toString(), cloud.system(id).get("home_walkthrough_complete").asBoolean)
    }
}
