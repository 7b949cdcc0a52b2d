package com.dalvaza.installer.jobs

import android.net.ConnectivityManager
import android.view.View
import androidx.work.Configuration
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalvaza.installer.R
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A site renamed offline is sent to the cloud by the background sync once the phone is back online. */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncJobTest : SiteJobTest() {

    /** WorkManager's test driver in place of the device's scheduler (set up before the app's own start). */
    @get:Rule
    val testWorkManager = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().build())
                base.evaluate()
            }
        }
    }

    @Test
    fun anOfflineRenameReachesTheCloudThroughTheBackgroundSync() {
        val id = cloud.addSystem(EMAIL, site("Oak Ridge"))
        val main = openMain()
        val hub = openSite(main, "Oak Ridge")
        online(false)
        tap(editSiteName(main, hub, "Oak Ridge West").requireView().findViewById<View>(R.id.btSave))
        idle(2000)
        // The Systems tab brings the site list back and closes the site.
        main.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId = R.id.navigation_systems
        idle(1000)
        assertTrue(main.top is SystemsListFragment)

        // Back online: the system tells the app, which queues the sync of every changed site; the network is there.
        online(true)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onAvailable(connectivity.activeNetwork!!) }
        idle(1000)
        assertEquals("Oak Ridge", cloud.system(id)!!.get("system_name").asString)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("TAG_SYNC_ALL_SITES_AT_ONCE").get().single()
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        waitFor { WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state)
        assertEquals("Oak Ridge West", cloud.system(id)!!.get("system_name").asString)
    }
}
