package com.dalvaza.installer.jobs

import android.Manifest
import android.location.LocationManager
import android.view.View
import android.widget.CheckBox
import com.dalvaza.installer.R
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.login.LoginActivity
import com.dalvaza.installer.view.postloginsetup.GeneralSetupActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The setup after the first sign-in (location, firmware auto-download) and the default grid profile it leads to. */
@RunWith(RobolectricTestRunner::class)
class PostLoginSetupJobTest : AppJobTest() {

    /** Location allowed, auto-download over Wi-Fi enabled; the main screen then picks the company country's default grid profile. */
    @Test
    fun postLoginSetup() {
        cloud.addGridProfile(
            JsonParser.parseString("""{"id":"gp-us-1","name":"IEEE 1547 2018","countries":["US"]}""").asJsonObject,
            "profile".toByteArray()
        )
        cloud.putData("/default_grid_profile.json", JsonParser.parseString("""{"US":{"id":"gp-us-1"}}"""))
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val splash = startApp()
        tap(splash.findViewById<View>(R.id.btnNext))
        val login = next(splash, LoginActivity::class.java)
        signIn(login)
        val setup = next(login, GeneralSetupActivity::class.java)

        tap(setup.findViewById<View>(R.id.btAllow))
        idle()
        tap(setup.findViewById<CheckBox>(R.id.cbEnableWifi))
        tap(setup.findViewById<View>(R.id.btEnable))
        idle()
        assertTrue(prefs.isFirmwareAutoDownload)
        assertEquals(201, prefs.getAutoDownloadConnectionType())
        assertTrue(prefs.permissionAndAutoDownload)

        next(setup, MainActivity::class.java)
        idle(3000)
        val chosen = JsonParser.parseString(prefs.nonEnsembleFirebaseZalleRio).asJsonObject
        assertEquals("gp-us-1", chosen.get("id").asString)
    }
}
