package com.dalvaza.installer.jobs

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.Screen
import com.dalvaza.installer.view.support.envoyreplacement.ReturnReplaceWebActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * J20: on a commissioned site the hub's service row leads to return and replacement; installing a
 * replacement device opens the cloud's replacement page of that site, signed in.
 */
@RunWith(RobolectricTestRunner::class)
class ReplacementJobTest : MainScreenJobTest() {

    @Test
    fun replaceDeviceOpensTheSitesReplacementPage() {
        val siteId = cloud.addSystem(EMAIL, JsonParser.parseString("""{"system_name":"Oak Lane","stage":3}""").asJsonObject)
        val main = openMain()
        openHub(main).row(Screen.SERVICE).findViewById<View>(R.id.layout_return).performClick()
        idle()
        main.top.requireView().findViewById<View>(R.id.layoutReplaceDevice).findViewById<View>(R.id.btnDone).performClick()

        val web = next(main, ReturnReplaceWebActivity::class.java)
        val view = shadowOf(web.findViewById<WebView>(R.id.webView))
        waitFor { view.lastLoadedUrl != null }
        val page = view.lastLoadedUrl
        assertTrue(page, page.startsWith(cloud.url() + "systems/$siteId/install_replacement?"))
        val cookies = CookieManager.getInstance().getCookie(page).orEmpty()
        assertTrue(cookies, cookies.contains("_enlighten_4_session="))
    }
}
