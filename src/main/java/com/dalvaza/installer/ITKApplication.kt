/*
 * Sets up the app's process when it starts: crash capture, file and API logging through Timber,
 * the downloader, WebView directories, the database, Firebase, ANR reporting and a one-time move
 * of preferences into encrypted storage. It also registers the process-lifecycle observer and
 * reports how long this startup took. The order of steps in onCreate matters, because logging is
 * planted first so that later steps can write to it. Other code can read the tablet flag and the
 * database helper, which only this class sets, and can get a lazily created in-app update manager.
 */
package com.dalvaza.installer

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import com.downloader.PRDownloader
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.DevPreferencesManager
import com.dalvaza.installer.model.local.preference.LoginPreferencesManager
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.local.preference.ProfilePrefManager
import com.dalvaza.installer.model.remote.NetworkConstants
import com.dalvaza.installer.utils.FirebaseAppManager
import com.dalvaza.installer.utils.SessionHandler
import com.dalvaza.installer.utils.analytics.GoogleAnalyticsLogger
import com.dalvaza.installer.utils.concurrency.ThreadPoolExcutor
import com.dalvaza.installer.utils.logging.ApiLoggingTree
import com.dalvaza.installer.utils.logging.FileLoggingTree
import com.dalvaza.installer.utils.logging.LogUtils
import com.dalvaza.installer.utils.service.SiteDataManager
import com.facebook.stetho.Stetho
import com.github.anrwatchdog.ANRError
import com.github.anrwatchdog.ANRWatchDog
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.HiltAndroidApp
import java.lang.ref.WeakReference
import java.util.TimeZone
import timber.log.Timber

/**
 * Application class
 *
 */
@HiltAndroidApp
class ITKApplication : Hilt_ITKApplication() {
    /**
     * Kotlin runs field initializers and init blocks in declaration order, so this captures the
     * handler that was installed before this class. If it were moved below the init block, it
     * would capture this class's own handler, and every crash would call itself again and again.
     */
    private var defaultUEH: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    private var appUpdateManager: AppUpdateManager? = null

    var isTablet = false
        private set
    var currentContext: Context? = null
    var wifiSsid: String? = null
    var databaseHelper: DatabaseHelper? = null
        private set
    /**
     * Taken when the object is constructed, before onCreate, so the launch time logged at the end
     * of onCreate covers all the startup work in between.
     */
    private val startTime = System.currentTimeMillis()

    private var isDevOrRndMode = false

    // Logs the crash, then hands it to the previously installed default handler
    private val uncaughtExceptionHandler =
        Thread.UncaughtExceptionHandler { thread: Thread?, error: Throwable ->
            Timber.i("CRASH - " + getErrorMessage(error))
            defaultUEH?.uncaughtException(thread, error)
        }

    init {
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler)
    }

    /**
     * Builds a plain-text crash report: the throwable, each stack frame indented on its own line,
     * then its direct cause and that cause's frames. Deeper causes are not followed, and a null
     * cause leaves the cause section empty.
     */
    private fun getErrorMessage(tr: Throwable): String {
        val arr = tr.stackTrace
        var report = tr.toString() + "\n\n"
        report += "--------- Stack trace ---------\n\n"
        for (element in arr) {
            report += "    $element\n"
        }
        report += "-------------------------------\n\n"
        // If this exception has a cause, then add this if not null
        report += "--------- Cause ---------\n\n"
        val cause = tr.cause
        if (cause != null) {
            report += cause.toString() + "\n\n"
            val causeArr = cause.stackTrace
            for (causeStack in causeArr) {
                report += "    $causeStack\n"
            }
        }
        report += "-------------------------------\n\n"
        return report
    }

    // Create an instance when initializing API Call Loging module
    private fun getApiLoggingThreadPool(): ThreadPoolExcutor {
        return ThreadPoolExcutor.Builder("api-logging-thread")
            .setPriority(android.os.Process.THREAD_PRIORITY_LOWEST) // let UI thread and main thread to have higher priority
            .setPoolSize(1)
            .build()
    }

    // Create an instance when initializing file logging modules
    private fun getFileLoggingThreadPool(): ThreadPoolExcutor {
        return ThreadPoolExcutor.Builder("file-logging-thread")
            .setPriority(android.os.Process.THREAD_PRIORITY_LOWEST) // let UI thread and main thread to have higher priority
            .setPoolSize(1)
            .build()
    }

    private fun initApiPrefLogGenerator() {
        val timeZone = TimeZone.getDefault()
        val timeZoneStr = timeZone.getDisplayName(true, TimeZone.SHORT)
        // Writes a header row with pipe-separated columns for later API timing lines, tagged so
        // they can be found in the logs; the time-zone column uses the short daylight-time name.
        val headerString = "|App Version - 3.34.3(10)(900)\nTimestamp($timeZoneStr)|Screen|Method|Url|Code|Time(ms)\n"
        Timber.i("#apiPerformanceLog: $headerString")
        Timber.i("#apiPerformanceLog: | ITKApplication onCreate called")
    }

    private fun initLogger() {
        val deviceLogDir = LogUtils.getLogDirectory(this, "/logs/device")
        val apiLogDir = LogUtils.getLogDirectory(this, "/logs/access")

        // Size limits are passed as strings; the device log is allowed ten times the size of the
        // API access log.
        val logFileBytesLimit = "10MB"
        val apiLogFileBytesLimit = "1MB"

        // Each tree gets its own single-thread, lowest-priority pool, so writing to files never
        // competes with the UI thread.
        val tree = FileLoggingTree(
            deviceLogDir,
            logFileBytesLimit,
            getFileLoggingThreadPool()
        );
        val apiLogTree = ApiLoggingTree(
            "Access",
            apiLogDir,
            apiLogFileBytesLimit,
            getApiLoggingThreadPool()
        );

        Timber.plant(tree)
        // Tags each debug line with the calling file, line and method, for example "(Foo.kt:42)
        // load". When site-level logging is on and a site id is known, it is prefixed, giving "[7]
        // (Foo.kt:42) load".
        Timber.plant(object: Timber.DebugTree() {
            override fun createStackElementTag(element: StackTraceElement): String? {
                val siteLevelLog = LogUtils.isSiteLevelLog()
                val systemId = SiteDataManager.getInstance().site?.systemId
                return if (siteLevelLog && systemId != null) {
                    String.format("[%s] %s %s",
                        systemId,
                        "(${element.fileName}:${element.lineNumber})", element.methodName
                    )
                } else {
                    String.format("%s %s",
                        "(${element.fileName}:${element.lineNumber})", element.methodName)
                }
            }
        })
        Timber.plant(apiLogTree)
    }

    /**
     * Creates the update manager on first use and reuses it afterwards. This is not synchronized,
     * so calls from two threads at the same moment could each create one.
     */
    fun getITKUpdateManager(): AppUpdateManager? {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this)
        }
        return appUpdateManager
    }

    fun initWebView() {
        // The process name is only read on Android P and above. A process other than the main one
        // gets its own WebView data directory suffix, because Android P does not let two processes
        // share one directory, and the suffix has to be set before any WebView is used in that
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && packageName != getProcessName()) {
            // Separate WebView data directory for processes other than the main one
            val processName = getProcessName()
            WebView.setDataDirectorySuffix(processName)
        }
    }

    override fun onCreate() {
        // Timber trees are planted in initLogger, so anything logged through Timber before that
        // call has no tree to write to.
        super.onCreate()
        SessionHandler.init(applicationContext)
        // init downloader
        PRDownloader.initialize(applicationContext)
        // We are modifying the timber logs to create file based log instead some sort of remote logs.
        initLogger()
        initApiPrefLogGenerator()
        initWebView()
        val devPreference = DevPreferencesManager.getInstance(this)
        // Stetho, the debugging bridge, is only set up when a developer preference asks for it,
        // not in every build.
        if (devPreference?.enableStetho == true) {
            Stetho.initializeWithDefaults(this)
        }

        // database helper initialization
        databaseHelper = DatabaseHelper.getInstance(applicationContext)

        // firebase initialization
        FirebaseAppManager.initializeFirebaseApp(applicationContext)

        // Set once here from the screen configuration; the public setter is private, so other code
        // can only read it.
        isTablet = isTablet(applicationContext)
        if (isDevOrRndMode) {
            // Disable firebase crashlytics for RND, dev builds
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false)
        }
        // The observer gets the application context, which lives as long as the process, so the
        // weak reference stays valid for as long as the observer runs.
        val observer = ApplicationObserver(WeakReference(applicationContext))
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)

        // initializing anr watch dog
        val anrWatchDog = ANRWatchDog()
            .setANRListener { error: ANRError? ->
                if (error != null) {
                    FirebaseCrashlytics.getInstance().recordException(error)
                    FirebaseCrashlytics.getInstance().sendUnsentReports()
                    Timber.e((error))
                }
            }
            .setReportMainThreadOnly() // Only to report for main thread

        // The watchdog starts only after Firebase is set up, so the Crashlytics calls in its
        // listener find an initialized app.
        anrWatchDog.start()

        //migrating preferences to android keystore
        migrateToEncryptedPreferences()

        // logging app launch time
        GoogleAnalyticsLogger.instance.logEvent(
            this,
            "itk_app_launch_time",
            System.currentTimeMillis() - startTime
        )
    }

    /**
     * Migrate preferences from general and secured preferences to android keystore.
     */
    private fun migrateToEncryptedPreferences() {
        // migrate from general preferences to android keystore
        val generalPrefManager = PreferencesManager.getInstance(applicationContext)
        // Migration runs only while a non-empty old password is stored. Each listed key is passed
        // through the migrate-on-read call before the old password and the OAuth keys are removed.
        if (generalPrefManager?.aesPassword?.isNotEmpty() == true) {
            Timber.i("Migrating general preferences")
            for (key in NetworkConstants.PREFERENCES_MIGRATION_LIST) {
                generalPrefManager.getOrMigrateEncryptedValue(key)
            }
            generalPrefManager.getGeneratorList()
            generalPrefManager.removeValue("AES_PASSWORD")
            generalPrefManager.removeValue("OAUTH_TOKEN")
            generalPrefManager.removeValue("OAUTH_SECRET_TOKEN")
        }

        // migrate from login preferences to android keystore
        val loginPrefManager = LoginPreferencesManager.getInstance(applicationContext)
        // The login store moves only the saved username and password before its old password key
        // is removed.
        if (loginPrefManager?.aesPassword?.isNotEmpty() == true) {
            Timber.i("Migrating login preferences")
            loginPrefManager.getOrMigrateEncryptedValue("SP_LOGIN_USERNAME")
            loginPrefManager.getOrMigrateEncryptedValue("SP_LOGIN_PASSWORD")
            loginPrefManager.removeValue("AES_PASSWORD")
        }

        // migrate from profile preferences to android keystore
        val profilePrefManager = ProfilePrefManager.getInstance(applicationContext)
        // The profile store uses a getter method instead of a property for its password, but
        // follows the same guard and removal as the other stores.
        if (profilePrefManager?.getAesPassword()?.isNotEmpty() == true) {
            Timber.i("Migrating profile preferences")
            profilePrefManager.getOrMigrateEncryptedValue("profile_primary")
            profilePrefManager.getOrMigrateEncryptedValue("profile_secondary")
            profilePrefManager.removeValue("AES_PASSWORD")
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Timber.i("!!!!!!!!!!!!!---LOW MEMORY---!!!!!!!!!!")
    }

    fun isTablet(context: Context): Boolean {
        // Masks out the size bits of the screen layout; large and extra-large screens count as
        // tablets, while small and normal screens return false.
        val screenSize = context.resources.configuration.screenLayout and
                Configuration.SCREENLAYOUT_SIZE_MASK
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }
}
