package com.dalvaza.installer.utils.firmware

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.firmwaredownload.FirmwareVersions
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.dalvaza.installer.utils.FileUtils

import java.io.IOException

import timber.log.Timber

class FirmwareFileCleanupWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    /**
     * This method checks if the directory exists and deletes unwanted files inside the directory
     * @param envoyFirmwareVersion holds the data for eachGateway [EnvoyFirmwareVersion]
     * **/
    private fun checkAndDeleteFirmwareFiles(envoyFirmwareVersion: EnvoyFirmwareVersion) {
        // A null upgrade response leaves the directory untouched and only logs.
        EnvoyFirmwareVersion.createEnvoyUpgradeResponseInstance(
            applicationContext,
            envoyFirmwareVersion.envoyVersionInfo.directory
        )?.let { upgradeResponse ->

            val listOfFile =
                EnvoyFirmwareVersion.getTotalFilesToDownload(
                    applicationContext,
                    upgradeResponse,
                    envoyFirmwareVersion.envoyVersionInfo.packageInfo
                ).keys

            // A hash set keeps each per-file name lookup constant time.
            val fileList = HashSet(listOfFile)

            val directory = FileUtils.getFile(
                applicationContext,
                envoyFirmwareVersion.envoyVersionInfo.directory,
                null
            )

            // If the directory is missing or is a plain file, nothing is deleted.
            if (directory.isDirectory) {
                //delete extra files
                directory.listFiles()?.forEach {
                    try {
                        if (!fileList.contains(it.name)) {
                            Timber.i("Delete file ${it.name} in ${directory.name}")
                            // File.delete reports failure by returning false rather than throwing,
                            // so the catch below seldom runs.
                            it.delete()
                        }
                    } catch (e: IOException) {
                        Timber.e("Could not delete file ${it.name} in ${directory.name}")
                    }
                }
            }
        } ?: run {
            Timber.d("upgradeFilesResponse is null..")
        }
    }

    /**
     * This method checks for the downloaded files and deletes unwanted files from directory
     * @param context is the current state of android app  [Context]
     * **/
    private fun cleanUp(context: Context): Boolean {
        FirmwareVersions.getInstance(context)?.run {
            firmwareVersionList?.let { versions ->
                //delete all files inside all directories except all required files in download files
                versions.filter { it.envoyVersionInfo != EnvoyFirmwareVersionInfo.MASTER_PACKAGE }
                    .forEach {
                        checkAndDeleteFirmwareFiles(it)
                    }

                //delete all old directories (not in current build)
                EnvoyFirmwareVersionInfo.getDirectoriesToDelete().forEach {
                    // Directories on the delete list are removed with all their contents, even if
                    // they are not empty.
                    FileUtils.getFile(context, it, null).apply {
                        if (exists() && isDirectory)
                            deleteRecursively()
                    }
                }
            } ?: return false
        } ?: return false

        return true
    }

    companion object {
        private const val WORKER_TAG = "firmware_file_cleanup_worker"

        /**
         * This method enqueues the cleanup work with the work manager
         * **/
        fun trigger(context: Context) {
            // REPLACE cancels any pending or running cleanup, so only the latest request runs.
            WorkManager.getInstance(context).enqueueUniqueWork(
                WORKER_TAG, ExistingWorkPolicy.REPLACE,
                buildRequest()
            )
        }

        /** This method creates and builds the work request for work manager
         * @return oneTimeWorkRequest
         *  */
        private fun buildRequest(): OneTimeWorkRequest {
            val builder = OneTimeWorkRequest.Builder(FirmwareFileCleanupWorker::class.java)
                .addTag(WORKER_TAG)
            return builder.build()
        }
    }

    override suspend fun doWork(): Result {
        //if user not logged in stop work.
        PreferencesManager.getInstance(applicationContext)?.apply {
            if (!isLoggedIn) {
                Timber.d("doWork: user not logged in; stopping work")
                return Result.failure()
            }
        }
        Timber.d("doWork: Starting cleanup")

        return try {
            if (cleanUp(applicationContext)) Result.success() else Result.failure()
        } catch (e: IllegalStateException) {
            Result.failure()
        }
    }
}
