/*
 * Provides file helpers that resolve a directory and file name against the app's internal files
 * directory through getFilePath and getPath, with one variant for external app storage. On those
 * paths it reads, writes, copies, moves, deletes, downloads and uploads files, and it parses
 * stored XML into response objects with SimpleXML. Downloaded firmware files are checked by
 * validateChecksum, which calls validateMd5CheckSum, which in turn uses getMd5Hash and
 * getFileSizeInBytes against checksum maps returned by PreferencesManager. The object keeps no
 * mutable state, and most helpers log failures and return false, null or an empty string rather
 * than throw.
 */
package com.dalvaza.installer.utils

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import androidx.core.content.FileProvider
import com.dalvaza.installer.R
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersion
import com.dalvaza.installer.firmwaredownload.EnvoyFirmwareVersionInfo
import com.dalvaza.installer.model.data.EnvoyPackageVersionsResponse
import com.dalvaza.installer.model.data.FirmwarePkgInfo
import com.dalvaza.installer.model.data.envoy.EnvoyUpgradeFilesResponse
import com.dalvaza.installer.model.local.preference.PreferencesManager
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import org.simpleframework.xml.core.Persister
import timber.log.Timber
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.math.BigInteger
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Date

object FileUtils {

    /**
     * Builds a path under app-specific external storage. The root is Constants.FilePath.DALVAZA,
     * with the optional directory appended, and that string is passed to getExternalFilesDir;
     * getPath then appends fileName. getExternalFilesDir returns null when shared storage is
     * unavailable, so the !! throws and the catch turns that, or any other failure, into an empty
     * string.
     */
    private fun getExternalFilePath(
        context: Context,
        directory: String? = null,
        fileName: String? = null
    ): String {
        return try {
            var root = Constants.FilePath.DALVAZA
            directory?.let {
                root = root + File.separator + directory
            }
            val filesDir = context.getExternalFilesDir(root)
            getPath(filesDir!!, null, fileName)
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
            ""
        }
    }

    /**
     * Streams the file through MD5 in 8 KB chunks and returns 32 lowercase hex characters. A null
     * file or a missing MD5 algorithm gives null. An IOException while reading is rethrown as
     * RuntimeException, which validateMd5CheckSum catches and treats as a mismatch.
     */
    private fun getMd5Hash(file: File?): String? {
        file ?: return null

        val digest: MessageDigest?
        try {
            digest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            Timber.i("Exception while getting digest")
            Timber.i(e)
            return null
        }
        var inputStream: InputStream? = null
        try {
            inputStream = FileInputStream(file)
            val buffer = ByteArray(8192)
            var read: Int
            // read returns -1 at end of stream, which ends the loop.
            while (inputStream.read(buffer).also { read = it } > 0) {
                digest.update(buffer, 0, read)
            }
            val md5sum = digest.digest()
            // Signum 1 makes the digest a non-negative number, so toString(16) has no minus sign,
            // but it drops leading zero digits.
            val bigInt = BigInteger(1, md5sum)
            val output = bigInt.toString(16)
            // Pads to width 32 with spaces and turns them into zeros, so a 31-digit hex string
            // gains one leading "0" and every result has the same length.
            return String.format("%32s", output).replace(' ', '0')
        } catch (e: IOException) {
            throw RuntimeException("Unable to process file for MD5", e)
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                Timber.i("Exception on closing MD5 input stream")
                Timber.i(e)
            }
        }
    }

    /**
     * Joins root, directory and fileName with the separator, skipping only null parts. An empty
     * directory is not skipped, so ("root", "", "a") gives "root//a".
     */
    private fun getPath(
        root: File,
        directory: String? = null,
        fileName: String? = null
    ): String {
        var path = root.toString()
        directory?.let {
            path = path + File.separator + directory
        }

        fileName?.let {
            path = path + File.separator + fileName
        }

        return path
    }

    /**
     * Reads a stored file from internal storage and maps its XML onto EnvoyUpgradeFilesResponse
     * with a new Persister. A missing file, unreadable bytes or XML that does not fit the class
     * all give null.
     */
    @JvmStatic
    fun parseAndGetUpgradeFilesInfo(
        context: Context,
        path: String,
        fileName: String
    ): EnvoyUpgradeFilesResponse? {
        return try {
            val xml = readFile(context, path, fileName)
            Persister().read(EnvoyUpgradeFilesResponse::class.java, xml)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Reads filesDir/directory/fileName in one read call into a buffer sized by available(), then
     * decodes it as UTF-8. Exceptions such as FileNotFoundException reach the caller, which is why
     * the parse helpers wrap this call.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun readFile(context: Context, directory: String, fileName: String): String {
        val file = getFile(context, directory, fileName)
        val inputStream = FileInputStream(file)
        val data = ByteArray(inputStream.available())
        inputStream.read(data)
        inputStream.close()
        val charset = Charset.forName("UTF-8")
        return String(data, charset)
    }

    //Below method is to check if the file exists and if its md5Sum and size match the stored checksum info.
    fun validateMd5CheckSum(
        context: Context,
        firmwareFileName : String,
        file : File,
        envoyFirmwareVersionInfo: EnvoyFirmwareVersionInfo,
        shouldCaptureLogs: Boolean = true
    ) : Boolean{
        // Looks up the checksum map stored for this firmware package. A null manager or a missing
        // map skips every check and falls through to return true.
        val collectedFileChecksumInfo = PreferencesManager.getInstance(context)
            ?.getFirmwareChecksumInfo(envoyFirmwareVersionInfo.pkgPreferenceKey)
        collectedFileChecksumInfo?.let {
            try {
                // A file with no stored entry is judged only by whether it exists.
                if(! collectedFileChecksumInfo.containsKey(firmwareFileName)){
                    return file.exists()
                }
                val fileInfo = collectedFileChecksumInfo[firmwareFileName]
                fileInfo?.let {
                    // When the entry's own fileName differs from its key, nothing returns here and
                    // the method ends with true.
                    if (it.fileName == firmwareFileName) {
                        // The file is valid only when it exists and both its MD5 hex and its byte
                        // length match the entry. For example, a stored size of 1048576 against a
                        // 1048575-byte file gives false even if the digests matched.
                        return try {
                            if (!file.exists()) {
                                false
                            } else {
                                val localFileMD5checksum = getMd5Hash(file)
                                val localFileSize = getFileSizeInBytes(file.path)
                                (localFileMD5checksum == it.fileDigest) && it.fileSize == localFileSize
                            }
                        } catch (ex: Exception) {
                            Timber.i("exception : $ex")
                            false
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.i("exception : $e")
                // Errors outside the per-file check count as valid rather than as a mismatch.
                return true
            }
        }
        // Reached when there is no map, or the entry is null or carries a different name.
        return true
    }

    /**
     * Copies src to dst inside the same internal directory by loading the whole source into
     * memory. dst is created or overwritten. The result is false when the source is missing or any
     * step throws.
     */
    fun copyFile(context: Context, directory: String, src: String, dst: String): Boolean {
        val file = getFile(context, directory, src)
        if (!file.exists()) return false
        return try {

            val inputStream = FileInputStream(file)
            val outputStream = FileOutputStream(getFile(context, directory, dst))
            outputStream.write(inputStream.readBytes())
            inputStream.close()
            outputStream.flush()
            outputStream.close()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Copies the file to the top level of context.filesDir under its last path segment and returns
     * the new File. Because overwrite is false, an existing file with that name makes copyTo
     * throw, and the method returns null.
     */
    fun copyImageToAppDirectory(context: Context, file: File): File? {
        return try {
            val newFile = File(
                "${context.filesDir.absolutePath}${File.separator}${getFileName(file.absolutePath)}"
            )
            file.copyTo(newFile, overwrite = false)
        } catch (e: Exception) {
            Timber.e("Exception : " + e.localizedMessage)
            Timber.e(e, "Exception while copying file")
            return null
        }
    }

    /**
     * Removal goes only one level deep: each direct child is deleted, then the path itself. A
     * child directory that still holds files stays, and then the final delete fails, which is only
     * logged.
     */
    fun deleteDirectory(directory: String) {
        val dir = File(directory)
        if (dir.isDirectory) {
            val children = dir.listFiles()
            //for all files inside the directory
            for (i in children) {
                //delete everything
                i.delete()
            }
            //after deleting files inside directory, delete the directory
        }
        // Also runs when the path is a plain file, so that file is deleted too.
        if (dir.delete()) {
            Timber.i("Delete directory completed")
        } else {
            Timber.i("Delete directory failed")
        }
    }

    /**
     * Deletes filesDir/directory/fileName if it exists. A missing file is ignored, and the Boolean
     * result of delete is not checked.
     */
    fun deleteFile(context: Context, directory: String, fileName: String) {
        if (existsFile(context, directory, fileName)) {
            try {
                val path = getFilePath(context, directory, fileName)
                val file = File(path)
                file.delete()
            } catch (e: Exception) {
                Timber.i("Delete failed")
            }
        }
    }

    /**
     * Empties the package's internal directory but keeps the directory itself. It returns at once
     * when the path is missing or is not a directory.
     */
    fun deleteFirmwareFilesFor(context: Context, envoyFirmwareVersion: EnvoyFirmwareVersion) {
        val file = getFile(context, envoyFirmwareVersion.envoyVersionInfo.directory)
        if (!file.isDirectory) return

        file.listFiles()?.forEach { child ->
            try {
                child.delete()
            } catch (e: IOException) {
                Timber.e("Could not delete file")
            }
        }
    }

    /**
     * Passes whether the file exists as the shouldCaptureLogs flag. Since validateMd5CheckSum
     * returns true when no checksum map is stored, a true result here does not by itself prove
     * that the file exists.
     */
    fun doesFileExistsAndIsChecksumValid(
        context: Context,
        fileName: String,
        envoyFirmwareVersionInfo: EnvoyFirmwareVersionInfo
    ): Boolean {
        return try {
            val file = getFile(context, envoyFirmwareVersionInfo.directory, fileName)
            validateMd5CheckSum(context, fileName, file, envoyFirmwareVersionInfo, file.exists())
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Downloads fileURL with a GET into filesDir/fileDirectory/fileName. It creates the folder if
     * needed and deletes any previous file first, so old bytes never mix with new ones. Failures
     * are only logged, so an empty or partial file can remain, and callers learn the outcome only
     * by checking the file afterwards.
     */
    fun downloadFile(context: Context, fileURL: String, fileDirectory: String, fileName: String) {
        //to create a new file but first create a folder
        var input: InputStream? = null
        try {
            val folder = getFile(context, fileDirectory)
            if (!folder.exists()) { //creates a directory if it does not exist
                folder.mkdirs()
            }
            val filePath = folder.absolutePath + "/" + fileName
            val file = File(filePath)

            if (file.exists()) { //creates a new file, if it already exists deletes it and creates a new file
                file.delete()
            }
            file.createNewFile() // creates a new file
            val output = FileOutputStream(file)
            val url = URL(fileURL)
            Timber.d("Download", " Download guide:---- started")
            // The connection is wrapped by Firebase Performance so that the request is measured.
            val c = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            c.requestMethod = "GET"
            c.doOutput = false
            c.connect()
            // getInputStream throws for HTTP error statuses such as 404, which ends in the catch
            // and leaves the file empty.
            input = c.inputStream
            val buffer = ByteArray(1024)
            var len: Int
            // Copies in 1 KB chunks until read reports end of stream.
            while (input.read(buffer).also { len = it } > 0) {
                output.write(buffer, 0, len)
            }
            output.close()
            Timber.d("Download", " Download guide:---- sccess")
        } catch (e: Exception) {
            Timber.e("Exception : " + e.localizedMessage)
            Timber.d("Download", " Download guide:---- failed")
        } finally {
            if (input != null) {
                try {
                    input.close()
                } catch (e: IOException) {
                    Timber.e("Exception while closing the stream ${e.message}")
                }
            }
        }
    }

    /**
     * True only when the resolved internal path exists; any error while resolving it counts as
     * absent.
     */
    fun existsFile(context: Context, directory: String, fileName: String): Boolean {
        return try {
            val path = getFilePath(context, directory, fileName)
            File(path).exists()
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Returns everything before the last non-empty segment. "/a/b/c.txt" splits to ["", "a", "b",
     * "c.txt"]; dropping the last part and joining gives "/a/b". "c.txt" gives "", and "a/b/"
     * gives "a" because trailing empty parts are removed first.
     */
    fun getDirectory(path: String): String {
        val parts = splitPathParts(path)
        if (parts.isEmpty()) return ""
        val end = parts.size - 1
        return TextUtils.join(File.separator, Arrays.copyOfRange(parts, 0, end))
    }

    /**
     * When getExternalFilePath fails it returns "", so the result is a File with an empty path
     * instead of an exception.
     */
    fun getExternalFile(
        context: Context,
        directory: String,
        fileName: String? = null
    ): File {
        val path = getExternalFilePath(context, directory, fileName)
        return File(path)
    }

    /**
     * Without a fileName the File names the directory itself, which is how the folder helpers here
     * use it.
     */
    fun getFile(
        context: Context,
        directory: String,
        fileName: String? = null
    ): File {
        val path = getFilePath(context, directory, fileName)
        return File(path)
    }

    /**
     * Returns the last non-empty segment: "/a/b/c.txt" gives "c.txt", "/a/b/" gives "b", and both
     * "" and "/" give "".
     */
    fun getFileName(path: String): String {
        val parts = splitPathParts(path)
        return if (parts.isEmpty()) {
            ""
        } else {
            parts[parts.size - 1]
        }
    }

    /**
     * Every directory-and-name helper here goes through this method. The directory may contain
     * separators to reach nested folders.
     */
    fun getFilePath(context: Context, directory: String, fileName: String? = null,): String {
        return getPath(context.filesDir, directory, fileName)
    }

    /**
     * Reads the DATA column of the row behind uri. The result is null when uri is null, the query
     * returns no cursor, or there is no first row. getColumnIndexOrThrow throws when the provider
     * has no such column, and that exception reaches the caller, while finally still closes the
     * cursor.
     */
    fun getFilePathFromUri(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?,
    ): String? {
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = null
        return try {
            cursor = uri?.let { context.contentResolver.query(it, filePathColumn, selection, selectionArgs, null) }
            // Moving the Cursor to the first element
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.getString(columnIndex)
            } else {
                null
            }
        } finally {
            cursor?.close()
            Timber.i("Cursor closed after  ")
        }
    }


    /**
     * Returns 0 for a null path or a missing file. toInt keeps only the low 32 bits of the Long,
     * so a file of 2147483648 bytes reports -2147483648.
     */
    fun getFileSizeInBytes(filePath: String?): Int {
        if (filePath != null) {
            val file = File(filePath)
            if (file.exists()) {
                return file.length().toInt()
            }
        }
        return 0
    }

    /**
     * Counts direct entries, files and subdirectories alike. It gives 0 when the path is missing
     * or is not a directory, because listFiles then returns null.
     */
    fun getFilesCount(context: Context, directory: String): Int {
        val dir = File(getFilePath(context, directory))
        return dir.listFiles()?.size ?: 0
    }

    /**
     * Returns the segment before the last one: "/a/b/c.txt" gives "b" and "a/b/" gives "a". A
     * single segment such as "c.txt" is returned as it is.
     */
    fun getFolderName(path: String): String {
        val parts = splitPathParts(path)
        return if (parts.isEmpty()) {
            ""
        } else if (parts.size == 1) {
            parts[parts.size - 1]
        } else {
            parts[parts.size - 2]
        }
    }

    fun getLastModifiedDate(
        context: Context,
        directory: String,
        fileName: String? = null,
    ): Date? {
        // lastModified returns 0 for a missing file or on error, so 0 maps to null.
        val ms = File(getFilePath(context, directory, fileName)).lastModified()
        return if (ms > 0)
            Date(ms)
        else
            null
    }

    /**
     * Builds a part named "file" whose body streams the internal file when the request is written,
     * not here. It uses fileName as the uploaded name and returns null when the file is missing.
     */
    fun getMultipartFile(
        context: Context,
        dir: String,
        fileName: String
    ): MultipartBody.Part? {
        val file = getFile(context, dir, fileName)
        if (!file.exists()) return null
        val requestFile = file
            .asRequestBody("multipart/form-data".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("file", fileName, requestFile)
    }

    /**
     * Does the same as getMultipartFile for a File already resolved, and names the upload after
     * the file's own name.
     */
    fun getMultipartFromFile(
        context: Context,
        file: File
    ): MultipartBody.Part? {
        if (!file.exists()) return null
        val requestFile = file
            .asRequestBody("multipart/form-data".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData("file", file.name, requestFile)
    }

    /**
     * Decodes the whole body as UTF-8 and closes the reader afterwards. A null body makes the
     * reader null, so the BufferedReader constructor throws NullPointerException instead of
     * returning an empty string.
     */
    @Throws(IOException::class)
    fun getStringFromResponseBody(responseBody: ResponseBody?): String {
        val reader = responseBody
            ?.byteStream()
            ?.let { InputStreamReader(it, Charsets.UTF_8) }
        return BufferedReader(reader).use(BufferedReader::readText)
    }

    /**
     * Encodes as JPEG at quality 95, which drops any alpha channel. Base64.DEFAULT inserts a line
     * break every 76 characters, so long results span several lines.
     */
    fun imageToBase64(bitmap: Bitmap): String? {
        return try {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(
                Bitmap.CompressFormat.JPEG,
                95,
                byteArrayOutputStream
            )
            val byteArray = byteArrayOutputStream.toByteArray()

            Base64.encodeToString(byteArray, Base64.DEFAULT)
        } catch (e: Exception) {
            Timber.e("Exception : " + e.localizedMessage)
            return null
        }
    }

    /**
     * Reading the header performs the request, so this must not run on the main thread. It returns
     * true only for the exact value "application/pdf", so a value with parameters added gives
     * false. A missing header gives null and any exception gives false.
     */
    fun isPdf(url: String): Boolean? {
        try {
            val connection: URLConnection =
                FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as URLConnection
            val contentType = connection.getHeaderField("Content-Type")
            return if (contentType != null) {
                contentType == "application/pdf"
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.e("Exception : " + e.localizedMessage)
        }
        return false
    }

    /**
     * Copies inputPath/fileName to newPath/newFileName and keeps the source. newPath must already
     * exist, since createNewFile otherwise throws an IOException that propagates as declared. The
     * result is false when the source is missing or the copy fails.
     */
    @Throws(IOException::class)
    fun moveAndRenameFile(
        context: Context,
        inputPath: String,
        newPath: String,
        fileName: String,
        newFileName: String
    ): Boolean {
        if (!File("$inputPath${File.separator}$fileName").exists()) return false
        val newFile = File("$newPath${File.separator}$newFileName")
        newFile.createNewFile()
        return try {
            val inputStream = FileInputStream("$inputPath${File.separator}$fileName")
            val outputStream = FileOutputStream(newFile.absolutePath)
            outputStream.write(inputStream.readBytes())
            inputStream.close()
            outputStream.flush()
            outputStream.close()
            true
        } catch (e: Exception) {
            Timber.e(e, "Exception while moving file")
            false
        }
    }

    /**
     * Copies the file at the absolute inputPath into the internal folder path under the same name,
     * creating that folder, then deletes the source. The result is the outcome of that delete, so
     * a successful copy whose source cannot be removed returns false and leaves both copies.
     */
    fun moveFile(context: Context, inputPath: String, path: String, fileName: String): Boolean {
        val file = File("$inputPath${File.separator}$fileName")
        if (!file.exists()) return false
        val folder = getFile(context, path)
        if (!folder.exists()) { //creates a directory if it does not exist
            folder.mkdirs()
        }

        return try {
            val inputStream = FileInputStream("$inputPath${File.separator}$fileName")
            val outputStream =
                FileOutputStream(getFile(context, path, fileName))
            outputStream.write(inputStream.readBytes())
            inputStream.close()
            outputStream.flush()
            outputStream.close()
            file.delete()
        } catch (e: Exception) {
            Timber.e(e, "Exception while moving file")
            false
        }
    }

    /**
     * Follows the same read-and-parse flow as parseAndGetUpgradeFilesInfo, mapped onto
     * FirmwarePkgInfo; null on any failure.
     */
    fun parseAndGetPackageInfo(
        context: Context,
        path: String,
        fileName: String
    ): FirmwarePkgInfo? {
        return try {
            val xml = readFile(context, path, fileName)
            Persister().read(FirmwarePkgInfo::class.java, xml)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Follows the same read-and-parse flow, mapped onto EnvoyPackageVersionsResponse; null on any
     * failure.
     */
    fun parseAndGetPackageVersion(
        context: Context,
        path: String,
        fileName: String
    ): EnvoyPackageVersionsResponse? {
        return try {
            val xml = readFile(context, path, fileName)
            Persister().read(EnvoyPackageVersionsResponse::class.java, xml)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Writes the whole stream to filesDir/path/filename after creating the folders. The input is
     * read fully into memory before it is written. IOException while opening or writing gives
     * false, and any other Throwable is rethrown after both streams are closed.
     */
    internal fun saveInputStream(
        context: Context,
        path: String,
        filename: String,
        inputStream: InputStream,
    ): Boolean {
        // mkdirs returns false when the folders already exist; only the later open decides the
        // result.
        getFile(context, path).mkdirs()
        val location = getFilePath(context, path, filename)

        val outputStream = try {
            FileOutputStream(location)
        } catch (e: IOException) {
            Timber.e("Exception : " + e.localizedMessage)
            return false
        }

        try {
            outputStream.write(inputStream.readBytes())
            outputStream.flush()
        } catch (e: IOException) {
            Timber.e("Exception : " + e.localizedMessage)
            try {
                inputStream.close()
                outputStream.close()
            } catch (e: IOException) {
                Timber.e("Exception : " + e.localizedMessage)
            }
            return false
        } catch (e: Throwable) {
            try {
                inputStream.close()
                outputStream.close()
            } catch (e1: IOException) {
                Timber.e("Exception : " + e1.localizedMessage)
            }
            throw e
        }

        // On success both streams are closed; a close error is logged and does not change the
        // result.
        try {
            inputStream.close()
            outputStream.close()
        } catch (e: IOException) {
            Timber.e("Exception : " + e.localizedMessage)
        }
        return true
    }

    /**
     * Publishes src as a PDF under Downloads, in a subfolder named by the app_name string, then
     * opens a chooser to view it. On Android 10 and later it inserts a MediaStore Downloads row,
     * writes the bytes and looks up the row's file path. Older versions copy the file directly and
     * overwrite any earlier copy. The chooser is started even when no URI could be built.
     */
    @Suppress("DEPRECATION")
    fun saveToDownloadAndShowFile(context: Context?, src: File) {
        val fileWithinMyDir: File

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Retrieving path of the file
            val resolver = context?.contentResolver
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, src.name)
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    Environment.DIRECTORY_DOWNLOADS + File.separator + context?.getString(R.string.app_name)
                )
                put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                // IS_PENDING 1 keeps the row hidden from other apps while the bytes are written;
                // it is reset to 0 after the write.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }

            //Inserting the contents of the file
            val fileUri = resolver?.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            fileUri?.let {
                resolver?.openOutputStream(it)?.use { it1 ->
                    val inputStream = FileInputStream(src)
                    it1.write(inputStream.readBytes())
                    inputStream.close()
                }
                //Updating status of the displayed pdf file
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver?.update(it, contentValues, null, null)
            }

            // The DATA path feeds the FileProvider step below; when it cannot be found, the File
            // has an empty path.
            val imagePath = context?.let { getFilePathFromUri(it, fileUri, null, null) } ?: ""
            fileWithinMyDir = File(imagePath)
        } else {
            val myDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            fileWithinMyDir = File(
                myDir,
                File.separator + context?.getString(R.string.app_name) + File.separator + src.name
            )

            //If the directory does not exist creating the directory
            if (fileWithinMyDir.parentFile?.exists() == false) {
                // mkdir creates only the last folder level, so the public Downloads folder must
                // already exist.
                fileWithinMyDir.parentFile?.mkdir()
            }

            src.copyTo(fileWithinMyDir, true)
        }


        val intent = Intent(Intent.ACTION_VIEW)

        // From Android 7, file URIs shared with other apps throw FileUriExposedException, so a
        // FileProvider content URI with a read grant is used instead. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths, and the
        // intent then carries no data URI.
        val uri: Uri? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                try {
                    context?.let {
                        FileProvider.getUriForFile(
                            it, "com.dalvaza.installer", fileWithinMyDir
                        )
                    }
                } catch (e: IllegalArgumentException) {
                    Timber.e(e)
                    null
                }
            }

            else -> {
                Uri.fromFile(fileWithinMyDir)
            }
        }
        intent.setDataAndType(uri, "application/pdf")

        val chooser = Intent.createChooser(intent, context?.getString(R.string.select))

        context?.startActivity(chooser)
    }

    /**
     * Stamps the internal file or directory with date, which defaults to now, so
     * getLastModifiedDate on the same path can read it back. The Boolean result is ignored, so a
     * missing file fails without notice.
     */
    fun setLastModifiedDate(
        context: Context,
        directory: String,
        fileName: String? = null,
        date: Long = System.currentTimeMillis(),
    ) {
        try {
            val path = getFilePath(context, directory, fileName)
            File(path).setLastModified(date)
        } catch (e: Exception) {
            Timber.e("Could not set last modified time due to ${e.localizedMessage}")
        }
    }

    /**
     * Replaces each occurrence of the literal backslash-escaped text, matched character by
     * character, with an apostrophe; all other text is left unchanged.
     */
    fun unicodetoascii(text: String) =
        text.replace("\\xe2\\x80\\x99", "\'")

    /**
     * Looks for fileName inside the internal folder named by the next-to-last segment of path. For
     * example, "firmware/v1/pkg.xml" resolves to filesDir/v1. A file that fails validation is
     * deleted. The result is false for a missing file, a failed check or any error.
     */
    fun validateChecksum(
        context: Context,
        path: String,
        fileName: String,
        envoyFirmwareVersionInfo: EnvoyFirmwareVersionInfo
    ): Boolean {
        return try {
            val folder = getFolderName(path)
            val file = getFile(context, folder, fileName)
            if (file.exists()) {
                if (!validateMd5CheckSum(context, fileName, file, envoyFirmwareVersionInfo)) {
                    file.delete()
                    false
                } else {
                    true
                }
            } else {
                false
            }
        } catch (e: Exception) {
            Timber.i("exception : $e")
            false
        }
    }

    /**
     * Delegates to validateChecksum with the same arguments, so a URL such as ".../v1/pkg.bin"
     * also resolves to the folder "v1".
     */
    fun validateChecksumFromUrl(
        context: Context,
        path: String,
        fileName: String,
        envoyFirmwareVersionInfo: EnvoyFirmwareVersionInfo
    ): Boolean {
        return try {
            validateChecksum(context,path,fileName,envoyFirmwareVersionInfo)
        } catch (e: Exception) {
            Timber.i("exception : $e")
            false
        }
    }

    /**
     * Returns true when the file is larger than the limit, counting 1 MB as 1048576 bytes, so true
     * means the limit is exceeded. For example, 5500000 bytes is about 5.25 MB, which gives true
     * for a limit of 5 and false for 6. A missing file counts as 0 bytes and gives false.
     */
    fun validateFileSize(file: File, maxSizeInMb: Int): Boolean {
        val fileSizeInBytes = getFileSizeInBytes(file.absolutePath)
        val fileSizeInMb = fileSizeInBytes / (1024.0 * 1024.0)
        Timber.i(
            """
            fileSizeInBytes: $fileSizeInBytes
            fileSizeInMb: $fileSizeInMb
            maxSizeInMb: $maxSizeInMb
        """.trimIndent()
        )
        return fileSizeInMb > maxSizeInMb
    }

    /**
     * Writes data to filesDir/directory/fileName, creating folders and truncating any earlier
     * content. Android's default charset, UTF-8, is used. IOExceptions are only logged.
     */
    fun writeToFile(context: Context, data: String, directory: String, fileName: String) {
        try {
            val folder = getFile(context, directory)
            if (!folder.exists()) { //creates a directory if it does not exist
                folder.mkdirs()
            }
            val outputStreamWriter =
                OutputStreamWriter(FileOutputStream(getFile(context, directory, fileName)))
            outputStreamWriter.write(data)
            outputStreamWriter.close()
        } catch (e: IOException) {
            Timber.i("File write failed: $e")
        }
    }

    // Splits a path by the separator and drops trailing empty parts
    private fun splitPathParts(path: String): Array<String> {
        // For example, "a/b//" splits to ["a", "b", "", ""]. The last non-empty index is 1, so
        // only ["a", "b"] is kept. Empty parts before that index remain, such as the leading one
        // in "/a".
        val parts = path.split(File.separator)
        // This is -1 when every part is empty, as for "" or "/", and the result is then an empty
        // array.
        val end = parts.indexOfLast { it.isNotEmpty() }
        val slice = if (end < 0) emptyList() else parts.slice(0..end)
        return slice.toTypedArray()
    }

    /**
     * Holds the storage permission names as an array, the form in which runtime permission
     * requests take them.
     */
    private val FILE_PERMISSIONS = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
}
