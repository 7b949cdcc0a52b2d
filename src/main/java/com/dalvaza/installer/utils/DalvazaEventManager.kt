/*
 * Stores analytics events in a local database table, each tagged with the current site's system
 * id, and later uploads them to a server in batches. The single shared instance comes from
 * getInstance, which keeps a weak reference to the most recent context. The logging, sync and
 * id-update methods need that context to still be alive; when it is gone they drop the work, and
 * the logging methods write a log line saying so. logEvent and logEvents first enrich each
 * parameter object with severity, access-point mode, device model, OS version and, when location
 * permission allows, distance from the site. syncLogs reads the stored events, posts them in
 * chunks and deletes only the chunks the server accepted, guarded by a shared in-progress flag.
 */
package com.dalvaza.installer.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.dalvaza.installer.model.data.DalvazaEvent
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.data.EventLog
import com.dalvaza.installer.model.data.Profile
import com.dalvaza.installer.model.local.database.DatabaseHelper
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper
import com.dalvaza.installer.utils.service.SiteDataManager
import com.google.gson.GsonBuilder
import java.lang.ref.WeakReference
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class DalvazaEventManager {
    var userId: Long? = null
    var contextWeakReference: WeakReference<Context>? = null
    /**
     * Set true inside the launched sync coroutine and cleared when it finishes or fails; syncLogs
     * returns early while it is true.
     */
    private var isSyncInProgress = false

    /**
     * Mutates eventParam in place, so the caller's later toString call serializes these added
     * fields.
     */
    private fun addAppDetailsToActivationLogs(
        context: Context, tag: String, eventParam: DalvazaEventParam
    ) {

        val severity = DalvazaEventSeverity.getSeverity(tag, eventParam)
        // An unknown tag and parameter combination gets SeverityLevel.NONE instead of null.
        eventParam.severityLevel = severity ?: SeverityLevel.NONE.value
        eventParam.apMode = if (EnvoyHelper.isConnectedViaAPMode(context)) "yes" else "no"
        eventParam.modelName = Build.MANUFACTURER + " : " + Build.MODEL
        eventParam.osVersion = Build.VERSION.RELEASE

        var locationManager: LocationManager? = null
        // Either fine or coarse permission lets the last known GPS fix be queried; with
        // neither, or if the query is refused, no distance is added.
        if ((ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) ||
            (
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED)
        ) {
            locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        }

        // No LocationManager means neither location permission was granted, so distanceFromSite is
        // left untouched.
        locationManager?.let { lm ->
            val location = try {
                lm.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            } catch (e: SecurityException) {
                null
            }
            location?.let {
                // return@let leaves the outer location block, so without site info no distance is
                // written; a site whose address lacks coordinates falls back to latitude and
                // longitude 0.0.
                val siteLocation =
                    Location(LocationManager.GPS_PROVIDER).also {
                        val siteInfo = SiteDataManager.getInstance().site
                        if (siteInfo != null) {
                            it.latitude = siteInfo.address?.latitude ?: 0.0
                            it.longitude = siteInfo.address?.longitude ?: 0.0
                        } else
                            return@let
                    }
                try {
                    // distanceTo returns metres, so dividing by 1000 stores kilometres; for
                    // example, 2500 m becomes 2.5.
                    eventParam.distanceFromSite = (it.distanceTo(siteLocation) / 1000)
                } catch (e: Exception) {
                    Timber.e("DalvazaEventManager: " + e.message)
                }
            }
        }


    }


    companion object {

        @Volatile
        private var INSTANCE: DalvazaEventManager? = null

        /**
         * Takes userId from the stored Profile, although syncLogs reads the user id from
         * PreferencesManager instead.
         */
        private fun create(context: Context): DalvazaEventManager {
            val dalvazaAnalytics = DalvazaEventManager()

            val profile = Profile.createInstance(context)
            dalvazaAnalytics.userId = profile?.userDetails?.userId

            dalvazaAnalytics.contextWeakReference = WeakReference(context)

            return dalvazaAnalytics
        }

        /**
         * Returns null only when no instance exists yet and context is null. Each non-null context
         * replaces the weak reference, so later logging uses the newest context.
         */
        fun getInstance(context: Context?): DalvazaEventManager? {
            var curInstance = INSTANCE
            if (curInstance == null && context != null)
                synchronized(this) {
                    curInstance = create(context)
                    INSTANCE = curInstance
                }
            if (context != null)
                curInstance?.contextWeakReference = WeakReference(context)
            return curInstance
        }
    }

    @SuppressLint("MissingPermission")
    fun logEvent(eventId: String, eventData: DalvazaEventParam) {
        try {
            // Prefers the loaded site's systemId and falls back to the stored siteId; when both
            // are null the event is logged as a failure and not stored.
            val systemId = SiteDataManager.getInstance().site?.systemId
                ?: SiteDataManager.getInstance().siteId
                ?: run {
                    Timber.i("Dalvaza Log Failure (Site Id) : $eventId")
                    return
                }
            contextWeakReference?.get()?.let { context ->
                addAppDetailsToActivationLogs(context, eventId, eventData)
                DatabaseHelper.getInstance(context).eventsDao().insert(
                    DalvazaEvent(
                        siteId = systemId,
                        eventId = eventId,
                        eventParam = eventData.toString()
                    )
                )

            } ?: run {
                Timber.i("Dalvaza Log Failure: $eventId")
            }
        } catch (e: Exception) {
            Timber.i("Unable to log event ${e.message}")
        }
    }

    /**
     * Batch form of logEvent: enriches every pair and writes them with one insert. An empty list
     * or a missing site id returns without logging anything.
     */
    fun logEvents(logs: ArrayList<Pair<String, DalvazaEventParam>>) {
        try {
            if (logs.isEmpty())
                return

            val systemId = SiteDataManager.getInstance().site?.systemId
                ?: SiteDataManager.getInstance().siteId
                ?: return

            contextWeakReference?.get()?.let { context ->
                val listDb: ArrayList<DalvazaEvent> = ArrayList(logs.size)
                for (event in logs) {
                    addAppDetailsToActivationLogs(context, event.first, event.second)
                    listDb.add(
                        DalvazaEvent(
                            siteId = systemId,
                            eventId = event.first,
                            eventParam = event.second.toString()
                        )
                    )
                }
                DatabaseHelper.getInstance(context).eventsDao().insert(listDb)
            } ?: run {
                Timber.i("Dalvaza Log Failure")
            }
        } catch (e: Exception) {
            Timber.i("Unable to log event ${e.message}")
        }
    }

    /**
     * Uses caller-supplied timestamps and adds only severity, not device or location fields. The
     * rows are built before the context check, so that work is discarded if the context is gone.
     */
    fun logEventsWithDate(logs: List<Triple<String, DalvazaEventParam, Date>>) {
        try {
            if (logs.isEmpty())
                return

            val systemId = SiteDataManager.getInstance().site?.systemId
                ?: SiteDataManager.getInstance().siteId
                ?: return

            val listDb: ArrayList<DalvazaEvent> = ArrayList(logs.size)
            for (event in logs) {
                event.second.severityLevel =
                    DalvazaEventSeverity.getSeverity(event.first, event.second)
                        ?: SeverityLevel.NONE.value
                listDb.add(
                    DalvazaEvent(
                        siteId = systemId,
                        eventId = event.first,
                        eventParam = event.second.toString(),
                        timestamp = DateUtils.DateFormat.get("yyyy-MM-dd HH:mm:ss Z", Locale.ROOT).format(
                            event.third
                        )
                    )
                )
            }

            contextWeakReference?.get()?.let { context ->
                DatabaseHelper.getInstance(context).eventsDao().insert(listDb)
            } ?: run {
                Timber.i("Dalvaza Log Failure")
            }
        } catch (e: Exception) {
            Timber.i("Unable to log event ${e.message}")
        }
    }

    @Synchronized
    fun syncLogs() {
        try {
            Timber.i("DalvazaEvent@Sync - Sync in progress : $isSyncInProgress")
            if (isSyncInProgress) {
                return
            }
            Timber.i("DalvazaEvent@Sync - Verifying context")
            val context = contextWeakReference?.get() ?: return

            Timber.i("DalvazaEvent@Sync - Verifying internet connection")
            if (!NetworkUtility.isDeviceOnLine(context)) {
                return
            }

            Timber.i("DalvazaEvent@Sync - Verifying user info")
            // A missing or empty preference user id skips the sync. A non-numeric id makes toLong
            // below throw, which the coroutine's exception handler catches.
            val userId = PreferencesManager.getInstance(context)?.userId ?: return
            if (userId.isEmpty())
                return

            Timber.i("DalvazaEvent@Sync - Performing the sync")
            // The handler resets the flag, so a thrown error does not block every later sync.
            CoroutineScope(Dispatchers.IO).launch(CoroutineExceptionHandler { _, e ->
                isSyncInProgress = false
                Timber.i("Unable to sync events ${e.message}")
            }) {
                isSyncInProgress = true
                val eventsList =
                    DatabaseHelper.getInstance(context).eventsDao().getAllEventsForValidSiteId()
                Timber.i("DalvazaEvent@Sync - Updating ${eventsList.size} entries")

                if (eventsList.isEmpty()) {
                    isSyncInProgress = false
                    Timber.i("DalvazaEvent@Sync - Finishing Sync : isSyncInProgress - $isSyncInProgress")
                    return@launch
                }

                // Upload in chunks; only successfully sent chunks are removed locally
                val maxChunkSize = 100
                // Walks the list in steps of 100; for example, 250 events give chunks [0,100),
                // [100,200) and [200,250).
                var i = 0
                while (i < eventsList.size) {
                    val cur = minOf(eventsList.size, i + maxChunkSize)
                    // subList is a view of eventsList, so deleting the chunk's rows from the
                    // database does not shift later indices.
                    val chunk = eventsList.subList(i, cur)
                    i = cur
                    val logs = chunk.map {
                        it.getEventLog(userId.toLong())
                    }
                    var isSuccess: Boolean
                    isSuccess =
                        syncLogsToServer(context, logs)
                    // A failed chunk stays in the database and is sent again on the next syncLogs
                    // call; the loop still continues with the remaining chunks.
                    if (isSuccess) {
                        Timber.i("DalvazaEvent@Sync - ${logs.size} entries logged to server deleting from local")
                        DatabaseHelper.getInstance(context).eventsDao().deleteEvents(chunk)
                    } else {
                        Timber.i("DalvazaEvent@Sync - ${logs.size} entries failed to log to server")
                    }
                }
                isSyncInProgress = false
                Timber.i("DalvazaEvent@Sync - Finishing Sync : isSyncInProgress - $isSyncInProgress")
            }
        } catch (e: Exception) {
            Timber.i("Unable to sync events ${e.message}")
            return
        }
    }

    /**
     * Serializes the whole chunk as one JSON array and reports success as result.isSuccess.
     */
    private suspend fun syncLogsToServer(context: Context, logs: List<EventLog>): Boolean {
        val result = OAuth2ApiClientKtxHelper.getInstance(context)
            .postDalvazaLogs(GsonBuilder().create().toJson(logs))
        return result.isSuccess
    }

    /**
     * Re-tags stored events from oldId to newId so they follow a site whose id changed; does
     * nothing when the context is gone.
     */
    fun updateSystemId(oldId: Long, newId: Long) {
        contextWeakReference?.get()?.let { context ->
            DatabaseHelper.getInstance(context).eventsDao().updateSiteId(oldId, newId)
        }
    }
}
