/*
 * Schedules file downloads as WorkManager jobs run by FileDownloadWorker and reports when they
 * finish. startDownload calls buildRequest, which writes the name/URL pairs to a serialized temp
 * file and puts only that file's name, the target directory and eswName into the request's input
 * data. The request is enqueued as unique work keyed by directory and download type. A main-thread
 * observer then calls the listener once the work succeeds, fails or is cancelled.
 * isFirmwareDownloadInProgress separately asks WorkManager whether any work with the shared tag is
 * unfinished.
 */
package com.dalvaza.installer.utils.download

import android.content.Context
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dalvaza.installer.utils.FileDownloadTask
import com.dalvaza.installer.utils.FileUtils
import com.dalvaza.installer.utils.listeners.OnResultListener
import java.io.FileOutputStream
import java.io.ObjectOutputStream
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

object FileDownloadManagerImpl {

    fun buildRequest(context: Context, downloadList: ArrayList<FileDownloadTask.DownloadItem>, fileDownloadDir: String, eswName: String): OneTimeWorkRequest {
        // A builder with no settings adds no conditions, so the work may run as soon as
        // WorkManager schedules it.
        val constraints = Constraints.Builder().build()

        // Index it maps to (name, url) of the item at the same index, so list order is kept.
        val fileURLs = Array(downloadList.size) {
            Pair(downloadList[it].name, downloadList[it].url)
        }

        val inputData = Data.Builder()
            .putString("files_to_download_info", getDataFileUri(context, fileURLs))
            .putString("file_dir_key", fileDownloadDir)
            .putString("file_esw_name_key", eswName)
            .build()

        return OneTimeWorkRequest.Builder(FileDownloadWorker::class.java)
            .addTag("file_download_worker")
            .setConstraints(constraints)
            .setInputData(inputData)
            .build()
    }

    private fun getDataFileUri(context: Context, dataArray:Array<Pair<String, String>>): String {
        /**
         Serializes the file list into a temp file and returns its name,
         so the worker's input data only carries the file name.
         */

        val dirFile = FileUtils.getFile(context, "temp", null)
        if (!dirFile.exists()) {
            dirFile.mkdirs()
        }

        val dataFileName = FileUtils.getFileName("temp_${System.currentTimeMillis()}.tmp")
        val dataFile = FileUtils.getFile(context, "temp", dataFileName)
        FileOutputStream(dataFile).use { stream ->
            ObjectOutputStream(stream).use {
                // The whole array is written as one object, so the reader must read it back as the
                // same Array<Pair<String, String>> type.
                it.writeObject(dataArray)
            }
        }

        // Only the bare name is returned, so the reader has to resolve it under the same "temp"
        // directory.
        return dataFileName
    }

    fun isFirmwareDownloadInProgress(context: Context): Boolean {

        /**
         * To confirm no duplicate download.
         * Check active work requests.
         */
        try {
            // get() blocks the calling thread until WorkManager answers.
            val workInfoList: MutableList<WorkInfo> = WorkManager
                .getInstance(context)
                .getWorkInfosByTag("file_download_worker")
                .get()

            for (work in workInfoList) {
                val state: WorkInfo.State = work.state
                // Any unfinished work counts, including BLOCKED work waiting on prerequisites. The
                // tag matches downloads for every directory and type.
                if ((state == WorkInfo.State.RUNNING) || (state == WorkInfo.State.ENQUEUED) || (state == WorkInfo.State.BLOCKED)) {
                    return true
                }
            }

        } catch (e: ExecutionException) {
            Timber.e("Exception : ${e.localizedMessage}")
        } catch (e: InterruptedException) {
            Timber.e("Exception : ${e.localizedMessage}")
        }

        // Also reached after either exception is logged, so a failed query reads as "no download
        // running".
        return false
    }

    fun startDownload(context: Context, directory: String, items: ArrayList<FileDownloadTask.DownloadItem>,
                      eswName:String, type:DownloadType, onResultListener: OnResultListener?) {
        // For example, directory "/fw" and a type named APP give "file_download_worker/fwAPP".
        val uniqueWorkName = "file_download_worker$directory${type.name}"

        // With nothing to fetch, success is reported at once and no work is scheduled.
        if (items.size == 0) {
            Timber.i("#FirmwareDownload: Work files to download empty for $uniqueWorkName")
            onResultListener?.onSuccess()
            return
        }

        // Runs on IO because buildRequest writes the temp file.
        CoroutineScope(Dispatchers.IO).launch{
            Timber.i("#FirmwareDownload: Work files to download for $uniqueWorkName - ${items.size}")
            val request = buildRequest(context, items, directory, eswName)
            /* Note:
            uniqueWorkName – The unique name for this operation.
            ExistingWorkPolicy.KEEP – If there is existing pending (uncompleted) work with the same unique
                                      name, it is kept and this request is not enqueued again.
            request – The work request.
             */
            WorkManager.getInstance(context).enqueueUniqueWork(uniqueWorkName, ExistingWorkPolicy.KEEP, request)

            // Switches to Main because LiveData.observeForever must be called on the main thread.
            withContext(Dispatchers.Main){
                val workInfos = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData(uniqueWorkName)
                workInfos.observeForever(object : Observer<MutableList<WorkInfo>> {
                    override fun onChanged(it: MutableList<WorkInfo>) {
                        // Only the first entry is checked. Under KEEP, an already pending request
                        // with this name is the one tracked here.
                        if (it.isNullOrEmpty())
                            return
                        Timber.i("#FirmwareDownload: Work state for $uniqueWorkName - ${it[0].state}")
                        if (it[0].state == WorkInfo.State.SUCCEEDED) {
                            // The observer is removed on a terminal state; otherwise
                            // observeForever would keep it attached.
                            workInfos.removeObserver(this)
                            onResultListener?.onSuccess()
                        } else if ((it[0].state == WorkInfo.State.FAILED) || (it[0].state == WorkInfo.State.CANCELLED)) {
                            workInfos.removeObserver(this)
                            onResultListener?.onError(null)
                        }
                    }
                })
            }
        }
    }


}
