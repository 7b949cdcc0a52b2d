/*
 * Fetches the grid profile list from the server, keeps the local ZalleRio table in step with it,
 * and downloads the profile files that are new, changed or missing. download first checks
 * Android's DownloadManager and the in-memory downloadStarted flag so that runs do not overlap,
 * then takes either a supplied response or an enqueued API call. Both routes end in
 * checkZalleRioResponseAndDownloadIfRequired. That method starts two independent coroutines: one
 * syncs the database, and one uses shouldUpgradeProfile to build a download list for
 * FileDownloadTask. Outcomes reach the caller's OnResultListener and a StateFlow, and the
 * callbacks reset downloadStarted.
 */
package com.dalvaza.installer.utils

import android.app.DownloadManager
import android.content.Context
import android.os.Bundle
import com.dalvaza.installer.ITKApplication
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.GridProfilesResponse
import com.dalvaza.installer.model.data.ITKAppConfig
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.local.database.zallerio.ZalleRioDao
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.model.remote.ApiCallback
import com.dalvaza.installer.model.remote.ErrorResponse
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.model.remote.ServerHelper
import com.dalvaza.installer.utils.Constants.FilePath
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.utils.listeners.OnResultListener
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Headers
import retrofit2.Call
import timber.log.Timber

object GridProfilesDownloader {

    /**
     * In-memory guard against starting a second run. It is set to true when a run begins and set
     * back to false by the result callbacks, by the end of the list-building coroutine and by
     * setDownloadStarted.
     */
    private var downloadStarted: Boolean = false

    /**
     * Holds the latest outcome for collectors of getGridProfilesDownloaderStatus, starting from
     * NotStared. It is written from background threads by every result path.
     */
    private val gridProfilesDownloadStateFlow:
            MutableStateFlow<GridProfilesDownloadListener> = MutableStateFlow(GridProfilesDownloadListener.NotStared)

    /**
     * Returns the enqueued Call only when the list is fetched from the server, and null when
     * zalleRioData is supplied or the run is skipped. forceDownload bypasses both overlap checks.
     * With isDownload false, only the number of profiles needing a download is reported through
     * onStatus.
     */
    fun download(
        context: Context,
        isDownload: Boolean = true,
        forceDownload: Boolean = false,
        listener: OnResultListener?,
        zalleRioData: GridProfilesResponse? = null,
    ): Call<GridProfilesResponse>? {

        var downloadInProgress = false

        // runBlocking holds the calling thread until the DownloadManager query on the IO
        // dispatcher returns, so the guard below sees the real result.
        runBlocking(Dispatchers.Default) {
            downloadInProgress = withContext(Dispatchers.IO) {
                isZalleRioDownloadInProgress(context)
            }
        }

        Timber.i("Grid Profile Download Started...Status downloadInProgress: $downloadInProgress downloadStarted: $downloadStarted forceDownload: $forceDownload")

        // Start only if no download is running or started yet, unless forced.
        if ((!downloadInProgress && !downloadStarted) || forceDownload) {
            // Set before any asynchronous work, so a second call made before the response arrives
            // takes the "already started" path.
            downloadStarted = true
            // With a supplied response the network call is skipped, so there is no Call to return.
            return if (zalleRioData != null) {
                checkZalleRioResponseAndDownloadIfRequired(
                    zalleRioData,
                    context,
                    isDownload,
                    listener
                )
                null
            } else {
                Timber.i("Grid Profile Download Started...Download started")
                AnalyticsUtil.getInstance().logEvent(context, "getting_grid_profiles_list_started", Bundle())
                // The apply block yields the Call itself as the return value. If the helper or
                // getGridProfiles gives null, nothing is enqueued and null is returned.
                OAuth2ApiClientHelper.getInstance(context)
                    ?.getGridProfiles()?.apply {
                        enqueue(object : ApiCallback<GridProfilesResponse>() {
                            override fun onError(
                                statusCode: Int,
                                data: Any?,
                                headers: Headers?
                            ) {
                                // On API failure the listener gets a null ErrorResponse, the flow
                                // gets OnError(null), and the guard is cleared so a later call can
                                // retry.
                                listener?.onError(null)
                                gridProfilesDownloadStateFlow.value  = GridProfilesDownloadListener.OnError(null)
                                downloadStarted = false
                                Timber.i("Grid profile fetch error")
                                AnalyticsUtil.getInstance()
                                    .logEvent(context, "get_grid_profiles_list_error", Bundle())
                            }

                            override fun onSuccess(
                                response: GridProfilesResponse?,
                                headers: Headers
                            ) {
                                AnalyticsUtil.getInstance()
                                    .logEvent(context, "get_grid_profiles_list_success", Bundle())
                                // Continues exactly like the supplied-data path. A null response
                                // falls through to the empty-response branch further down.
                                checkZalleRioResponseAndDownloadIfRequired(
                                    response,
                                    context,
                                    isDownload,
                                    listener
                                )
                            }


                        })
                    }
            }
        }

        Timber.i("Grid Profile Download Started...Download already started")
        return null
    }

    /**
     * Downloads one profile on an IO coroutine, and only when shouldUpgradeProfile says so.
     * getZalleRioToDownloadItem writes the new row before the file is fetched. Results go straight
     * from FileDownloadTask to the given listener, and neither downloadStarted nor the state flow
     * is touched.
     */
    fun downloadProfile(
        context: Context,
        profile: GridProfilesResponse.ZalleRio,
        listener: OnResultListener? = null
    ) {
        // Start the download job
        CoroutineScope(Dispatchers.IO).launch {
            val application = context.applicationContext as ITKApplication
            val databaseHelper = application.databaseHelper
            val zalleRioDao = databaseHelper?.zalleRioDao()
            if (shouldUpgradeProfile(context, zalleRioDao, profile)) {
                val fileDownloadTaskItem =
                    getZalleRioToDownloadItem(profile, zalleRioDao, context)
                fileDownloadTaskItem?.let { downloadItem: FileDownloadTask.DownloadItem ->
                    AnalyticsUtil.getInstance().logEvent(
                        context,
                        "grid_profile_with_android_downloader",
                        Bundle().apply {
                            putString("DeviceType", downloadItem.name)
                        }
                    )
                    FileDownloadTask(
                        context,
                        true,
                        R.string.grid_profile,
                        FilePath.GRID_PROFILES,
                        arrayListOf(downloadItem),
                        onResultListener = listener
                    )
                }
            }
        }
    }

    /**
     * Applies a profile list to the database and files, then either downloads what is outdated or
     * only reports how many items are outdated, depending on shouldDownload.
     */
    private fun checkZalleRioResponseAndDownloadIfRequired(
        data: GridProfilesResponse?,
        context: Context,
        shouldDownload: Boolean,
        listener: OnResultListener?
    ) {
        Timber.i("checkZalleRioResponseAndDownloadIfRequired starts..")
        val application = context.applicationContext as ITKApplication
        val databaseHelper = application.databaseHelper
        val zalleRioDao = databaseHelper?.zalleRioDao()

        // Database sync coroutine. It runs concurrently with the list-building coroutine below,
        // with no ordering between the two. When data is null, nothing is removed or inserted.
        CoroutineScope(Dispatchers.Default).launch {
            //Gets all the grid profiles present in the db
            val currentgridProfilesList = zalleRioDao?.getAllGridProfiles() ?: arrayListOf()

            val toBeRemovedList = arrayListOf<ZalleRio>()
            currentgridProfilesList.forEach { zalleRio ->
                if (data != null) {
                    //If the stored grid profile is not in the response then mark it for removal
                    if (!data.has(zalleRio)) {
                        toBeRemovedList.add(zalleRio)
                    }
                }
            }

            // Setting the data to local DB
            (data?.gridProfiles ?: arrayListOf()).forEach { zalleRio ->
                zalleRio?.let {
                    // A stored profile whose file still needs a download keeps its old row; the
                    // download job stores the new one.
                    if (zalleRioDao?.getZalleRioById(it.id) == null || !shouldUpgradeProfile(context, zalleRioDao, it)) {
                        // Example: the stored row has updated=5 and the response has updated=6, so
                        // shouldUpgradeProfile is true and this insert is skipped. In download
                        // mode, getZalleRioToDownloadItem writes the row instead.
                        zalleRioDao?.insert(ZalleRio.convert(it))
                    }
                }
            }

            // Removed the profiles present in the table but not present in the latest API response remove them
            toBeRemovedList.forEach {
                // The row and its stored file are both keyed by the profile id, so both are
                // dropped together.
                zalleRioDao?.deleteZalleRio(it)
                FileUtils.deleteFile(context, FilePath.GRID_PROFILES, it.id)
            }
        }

        // Runs only when the response carries a non-null gridProfiles list; otherwise the run
        // branch reports success.
        data?.gridProfiles?.let { gridprofiles ->
            val downloadList = arrayListOf<FileDownloadTask.DownloadItem>()

            //CoroutineScope to iterate all the grid profiles that need to be downloaded and prepared the download list.
            CoroutineScope(Dispatchers.IO).launch {
                Timber.i("Starting the grid profile download")
                gridprofiles.forEach { zalleRio ->
                    zalleRio?.let {
                        // Check if grid profile should be upgraded
                        if (shouldUpgradeProfile(context, zalleRioDao, it)) {
                            // In count-only mode the dao is passed as null, so no new row is
                            // written. The profile keeps its old updated value and is counted
                            // again on the next check.
                            val downloadItem = getZalleRioToDownloadItem(it, if (shouldDownload) zalleRioDao else null, context)
                            downloadItem?.let { item ->
                                downloadList.add(item)
                                if (shouldDownload) {
                                    // The row was just stored with the new updated value. Deleting
                                    // the outdated file keeps shouldUpgradeProfile returning true
                                    // for this profile until a new file is saved.
                                    FileUtils.deleteFile(context, FilePath.GRID_PROFILES, it.id)
                                }
                            }
                        }
                    }
                }

                PreferencesManager.getInstance(context)?.apply {
                    val totalProfiles = FileUtils.getFilesCount(context, FilePath.GRID_PROFILES)
                    // Expected total after downloading is the files now on disk plus the queued
                    // items. Example in download mode: 4 files exist and 1 profile changed; its
                    // file was deleted above, so the total is 3 + 1 = 4.
                    setTotalZalleRioAfterDownload(downloadList.size + totalProfiles)
                }


                if (shouldDownload) {
                    // If the downloadList is bigger than 0 then there are profiles that needs to be downloaded
                    if (downloadList.size > 0) {
                        Timber.i("Grid Profile Download Started...Initiating FileDownloadTask size: ${downloadList.size}")
                        // Passes the same R.string.grid_profile that isZalleRioDownloadInProgress
                        // compares with a DownloadManager entry's description.
                        FileDownloadTask(
                            context,
                            true,
                            R.string.grid_profile,
                            FilePath.GRID_PROFILES,
                            downloadList,
                            onResultListener = object : OnResultListener {
                                override fun onError(errorResponse: ErrorResponse?) {
                                    Timber.i("Grid Profile Download Started...onError called from FileDownloadTask")
                                    listener?.onError(errorResponse)
                                    gridProfilesDownloadStateFlow.value = GridProfilesDownloadListener.OnError(errorResponse)
                                    downloadStarted = false
                                }

                                override fun onSuccess() {
                                    Timber.i("Grid Profile Download Started...onSuccess called from FileDownloadTask")
                                    listener?.onSuccess()
                                    gridProfilesDownloadStateFlow.value = GridProfilesDownloadListener.OnSuccess(true)
                                    downloadStarted = false
                                }

                                // Progress statuses from the file download are ignored here.
                                override fun onStatus(status: Int) {
                                }
                            }
                        )

                    } else {
                        // Nothing is outdated, so onStatus(0) is posted on the main thread and the
                        // flow gets OnStatus(0).
                        CoroutineScope(Dispatchers.Main).launch {
                            Timber.i("Grid Profile Download Started...onStatus called in ZalleRioDownloader size: ${downloadList.size}")
                            listener?.onStatus(downloadList.size)
                        }
                        gridProfilesDownloadStateFlow.value = GridProfilesDownloadListener.OnStatus(downloadList.size)
                    }
                } else {
                    // Count-only mode: for example, 2 changed profiles produce onStatus(2) and
                    // OnStatus(2), and nothing is downloaded.
                    CoroutineScope(Dispatchers.Main).launch {
                        Timber.i("Grid Profile Download Started...onStatus called in ZalleRioDownloader size: ${downloadList.size}")
                        listener?.onStatus(downloadList.size)
                    }
                    gridProfilesDownloadStateFlow.value = GridProfilesDownloadListener.OnStatus(downloadList.size)
                }
                // This also runs right after FileDownloadTask is constructed, so while files are
                // downloading, overlap is detected through isZalleRioDownloadInProgress rather
                // than this flag.
                downloadStarted = false
            }
        } ?: run {
            // A null response or null list is reported as success. The sync coroutine leaves the
            // table unchanged in this case.
            Timber.i("Grid profile fetch response is empty")
            listener?.onSuccess()
            gridProfilesDownloadStateFlow.value = GridProfilesDownloadListener.OnSuccess()
            downloadStarted = false
        }
    }

    /**
     * Scans pending and running DownloadManager entries for one whose description equals the
     * grid_profile string. Any exception is logged and yields false.
     */
    private fun isZalleRioDownloadInProgress(context: Context): Boolean {
        var downloadInProgress = false
        try {
            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The two status flags are ORed, so the query matches entries in either state.
            val mDownloadQuery = DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING or DownloadManager.STATUS_RUNNING
            )
            val cursor = dm.query(mDownloadQuery)
            if (cursor != null) {
                cursor.moveToFirst()
                // The count check stops an empty cursor from being read. Otherwise the loop walks
                // row by row until a match is found or the last row is reached.
                while (cursor.count > 0) {
                    if (cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)) == context.getString(R.string.grid_profile)
                    ) {
                        downloadInProgress = true
                        break
                    }
                    if (!cursor.isLast) {
                        cursor.moveToNext()
                    } else {
                        break
                    }
                }
            }
            cursor?.close()
        } catch (e: Throwable) {
            Timber.e("Exception : ${e.localizedMessage}")
        }
        return downloadInProgress
    }

    /**
     * Writes the response row first when a dao is given, then returns a download item only when
     * the profile has a name. Example: id 42 gives the URL "<server URL>api/v4/grid_profiles/42".
     */
    private fun getZalleRioToDownloadItem(
        zalleRio: GridProfilesResponse.ZalleRio,
        zalleRioDao: ZalleRioDao?,
        context: Context
    ): FileDownloadTask.DownloadItem? {
        // Add the grid profile object to db.
        zalleRioDao?.insert(ZalleRio.convert(zalleRio))

        // Only download the profile if the grid profile name is not null
        return zalleRio.name?.let { name ->
            val downloadItem = FileDownloadTask.DownloadItem(
                name = name,
                url = "${ServerHelper.getUrl(context)}api/v4/grid_profiles/${zalleRio.id}",
            )
            downloadItem
        }
    }

    /**
     * Returns true when there is no stored row, when the updated value differs, or when the file
     * is missing. If the row matches and the file exists, it returns true only when a signature
     * availability date is set and already past, and the file was last modified before that date.
     */
    private fun shouldUpgradeProfile(
        context: Context,
        zalleRioDao: ZalleRioDao?,
        zalleRio: GridProfilesResponse.ZalleRio
    ): Boolean {
        // Get the existing profile from the database
        val existingZalleRio = zalleRioDao?.getZalleRioById(zalleRio.id)

        return if (existingZalleRio?.updated == zalleRio.updated) {

            //check signature
            if (FileUtils.existsFile(context, FilePath.GRID_PROFILES, zalleRio.id)) {
                val file = FileUtils.getFile(context, FilePath.GRID_PROFILES, zalleRio.id)
                val itkConfig = ITKAppConfig.createInstance(context)
                // A missing config or value gives 0, which turns the date check off and returns
                // false.
                val availableDate = itkConfig?.zalleRioSignatureAvailabilityDate ?: 0L
                // The configured value is multiplied by 1000 because Date takes milliseconds, so
                // the value is treated as seconds.
                val signatureReleaseDate = Date(1000.times(availableDate))

                if (availableDate != 0L && signatureReleaseDate.before(Date())) {
                    val fileCreatedDate = Date(file.lastModified())
                    fileCreatedDate.before(signatureReleaseDate)
                } else {
                    false
                }
            } else {
                // Profile file is missing locally, so it has to be downloaded
                true
            }
        } else {
            // If existing profile is null or not equal to the grid profile then return true
            true
        }
    }

    /**
     * Read-only view of the state flow, so collectors cannot push states of their own.
     */
    fun getGridProfilesDownloaderStatus(): StateFlow<GridProfilesDownloadListener> {
        return  gridProfilesDownloadStateFlow.asStateFlow()
    }

    /**
     * Lets callers set or clear the overlap guard directly. Clearing it allows the next download
     * call to start even while a run is still active.
     */
    fun setDownloadStarted(downloadStarted: Boolean) {
        this.downloadStarted = downloadStarted
    }
}
