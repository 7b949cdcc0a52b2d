package com.dalvaza.installer.jobs

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.gson.JsonObject
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.standin.CloudStandIn
import com.dalvaza.installer.utils.FetchAddressIntentService
import com.dalvaza.installer.standin.KeyStoreStandIn
import com.google.firebase.FirebaseApp
import com.dalvaza.installer.view.home.MainActivity
import com.dalvaza.installer.view.login.LoginActivity
import com.dalvaza.installer.view.splash.SplashScreenActivity
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The jobs run from the app's own start (ITKApplication, SplashScreenActivity) against the cloud stand-in,
 * which the app reaches through its cloud setting (Constants.CLOUD_URL_SETTING).
 */
abstract class AppJobTest {
    protected lateinit var cloud: CloudStandIn
    protected val app: ITKApplication get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startCloud() {
        answersOnMainThread()
        if (!WorkManager.isInitialized()) initWorkManager()
        KeyStoreStandIn.install()
        // The phone is online over Wi-Fi, as the app checks before each cloud call.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The system hands a bound service's binder, with its name, to the one who binds it.
        val address = Intent(app, FetchAddressIntentService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(address.component,
            Robolectric.buildService(FetchAddressIntentService::class.java, address).create().get().onBind(address))
        cloud = sharedCloud
        if (cloud.user(EMAIL) == null) cloud.addUser(EMAIL, PASSWORD)
    }

    /** On a device androidx.startup's provider initializes WorkManager; Robolectric starts no providers. */
    protected open fun initWorkManager() {
        WorkManager.initialize(app, Configuration.Builder().build())
    }

    @After
    fun resetApp() {
        // Each test starts the app anew, which names the default Firebase app again.
        FirebaseApp.clearInstancesForTest()
    }

    /** Lets the main looper and the app's background work run for [millis]. */
    protected fun idle(millis: Long = 500) {
        repeat((millis / 100).toInt()) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** Starts the app at its launcher screen and waits out the splash. */
    protected fun startApp(): SplashScreenActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        idle(3000)
        return splash
    }

    /** The activity the given one started last, created and resumed. */
    protected fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == type.name) { "started ${intent.component?.className}, not ${type.name}" }
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    /** Signs in through the sign-in screen the way a user does. */
    protected fun signIn(login: LoginActivity, email: String = EMAIL, password: String = PASSWORD) {
        type(login.findViewById<EditText>(R.id.etEmail), email)
        type(login.findViewById<EditText>(R.id.etPassword), password)
        tap(login.findViewById<View>(R.id.btLogin))
        idle(3000)
    }

    /** Walkthrough and sign-in on the first start, then the app started again as the signed-in user: the main screen. */
    protected fun openMain(): MainActivity {
        val splash = startApp()
        tap(splash.findViewById<View>(R.id.btnNext))
        signIn(next(splash, LoginActivity::class.java))
        return next(startApp(), MainActivity::class.java).also { idle(2000) }
    }

    /**
     * On a phone Retrofit hands each answer to the main thread (it sees the "Dalvik" VM); here it would answer on
     * OkHttp's thread, where the app's LiveData refuse the value. Retrofit picks its platform once, when first used.
     */
    private fun answersOnMainThread() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, AppJobTest::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    /**
     * [view] brought into its window as a user brings it: its scrolling parents scroll to it. Fails unless it is then
     * shown on screen with a size.
     */
    protected fun <T : View> onScreen(view: T): T {
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = Rect()
        check(view.isShown && view.getGlobalVisibleRect(shown) && !shown.isEmpty) { "${name(view)} is not on screen" }
        return view
    }

    /** Taps [view] where the screen shows it. */
    protected fun tap(view: View) {
        onScreen(view).performClick()
    }

    /** Types [text] into [field] where the screen shows it. */
    protected fun type(field: TextView, text: String) {
        onScreen(field).text = text
    }

    private fun name(view: View): String =
        if (view.id == View.NO_ID) view.javaClass.simpleName else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)

    /** The rows that [list] shows in its window now. */
    protected fun rows(list: RecyclerView): List<View> {
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The first row of [list] that [matches], the list scrolled as a user scrolls it until the row shows. */
    protected fun row(list: RecyclerView, matches: (View) -> Boolean): View {
        rows(list).firstOrNull(matches)?.let { return onScreen(it) }
        for (position in 0 until (list.adapter?.itemCount ?: 0)) {
            list.scrollToPosition(position)
            idle(100)
            rows(list).firstOrNull(matches)?.let { return onScreen(it) }
        }
        error("no row of ${name(list)} matches")
    }

    /** The row of [list] at [position], scrolled into the window. */
    protected fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        idle(100)
        return onScreen(checkNotNull(list.findViewHolderForAdapterPosition(position)) { "${name(list)} has no row $position" }.itemView)
    }

    /** Every text a view and its children show. */
    protected fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Every Compose node a view and its children hold. */
    protected fun composeNodes(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> view.semanticsOwner.getAllSemanticsNodes(true)
        is ViewGroup -> (0 until view.childCount).flatMap { composeNodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The phone turns: the system recreates the main screen; the new one. */
    protected fun recreated(main: MainActivity): MainActivity {
        main.recreate()
        idle(2000)
        return ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).filterIsInstance<MainActivity>().single()
    }

    /** The visible fragment of the given type, searched through every fragment manager of the activity. */
    protected fun <T : Fragment> shown(activity: FragmentActivity, type: Class<T>): T? {
        fun search(fragments: FragmentManager): T? {
            for (fragment in fragments.fragments) {
                if (type.isInstance(fragment) && fragment.isVisible) return type.cast(fragment)
                search(fragment.childFragmentManager)?.let { return it }
            }
            return null
        }
        return search(activity.supportFragmentManager)
    }

    /** A site as the web portal makes it. */
    protected fun site(name: String, city: String = "Gulf Shores") = JsonObject().apply {
        addProperty("system_name", name)
        addProperty("system_type", "residential")
        addProperty("stage", 1)
        add("address", JsonObject().apply {
            addProperty("street1", "1 Main Street")
            addProperty("city", city)
            addProperty("state", "AL")
            addProperty("country", "US")
            addProperty("postal_code", "36542")
        })
        add("owner", JsonObject().apply {
            addProperty("first_name", "Pat")
            addProperty("last_name", "Owner")
            addProperty("email", "owner@example.com")
        })
    }

    protected val prefs: PreferencesManager get() = PreferencesManager.getInstance(app)!!

    companion object {
        /** One cloud stand-in per test run: the app keeps its API clients, and their address, for the process. */
        private val sharedCloud: CloudStandIn by lazy { CloudStandIn().apply { start(); pointAppAtThis() } }

        const val EMAIL = "installer@example.com"
        const val PASSWORD = "Secret-1"
    }
}
