/*
 * Builds a notes backup in a background job and writes it to a content URI chosen by the caller.
 * doWork reads the source path, temporary folder, destination URI and photo flag from the input
 * data. zipBackupFolders writes db.zip and, if asked, photo.zip and png.zip into the temporary
 * folder, then bundles that folder into backup.zip. copyBackupToUri streams backup.zip to the URI,
 * and its boolean is returned under "d_result_backup". Progress goes out under "wp" as 0, then 1,
 * then 100 on success.
 */
package com.evnedor.notebook.worker

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.notes.model.AppHelper
import app.notes.model.ZipUtils
import app.upload.compress.BackupDataLogTag
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream

class WorkerBackupData(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {

    /**
     * Shared progress counter: 0 at start, 1 once work begins, 100 after the copy.
     */
    private var progress = 0

    override fun doWork(): Result {
        publishProgress(progress)

        try {
            val outputData: Data

            publishProgress(++progress)

            // A missing path makes the "!!" throw, which the catch below turns into a failure
            // result.
            val sourcePath = inputData.getString("d_source_path")!!
            val tmpBackupDir = inputData.getString("d_tmp_backup_dir")!!
            val backupDestUri = inputData.getString("d_uri_string")

            zipBackupFolders(
                sourcePath,
                tmpBackupDir,
                inputData.getBoolean("d_backup_photo_note", true)
            )

            // A false result still ends in success, carrying d_result_backup=false, for example
            // when the output stream cannot be opened.
            val r = copyBackupToUri(applicationContext, Uri.parse(backupDestUri), tmpBackupDir)

            progress = 100
            publishProgress(progress)
            outputData = Data.Builder()
                .put("d_result_backup", r)
                .build()

            return Result.success(outputData)
        } catch (t: Throwable) {
            Log.e(BackupDataLogTag.getLogTag(), "Error in BackupData", t)
            return Result.failure()
        } finally {
            // Always clean up the temporary backup directory
            val tmpDir = applicationContext.getExternalFilesDir("/backup")!!
            if (tmpDir.exists()) {
                tmpDir.deleteRecursively()
            }
        }
    }

    private fun zipBackupFolders(dbPath: String, backupPath: String, withPhotoNote: Boolean) {

        val zip = ZipUtils()
        val appHelper = AppHelper()

        // The whole directory holding the database file is zipped, so for "…/databases/notes.db"
        // every file in "…/databases" goes into db.zip.
        val dbDir = File(dbPath).parentFile!!

        dbDir.listFiles()?.let {
            val pathList: MutableList<String> = mutableListOf()
            for (f in it) {
                pathList.add(f.path)
            }
            zip.zipFiles(pathList.toTypedArray(), "$backupPath/db.zip")
        }

        if (withPhotoNote) {
            File(appHelper.getPhotoDirectory(applicationContext)!!).listFiles()?.let {
                // An empty photo or png directory produces no zip file.
                if (it.isNotEmpty()) {
                    val pathList: MutableList<String> = mutableListOf()
                    for (f in it) {
                        pathList.add(f.path)
                    }
                    zip.zipFiles(pathList.toTypedArray(), "$backupPath/photo.zip")
                }
            }
            File(appHelper.getPngDirectory(applicationContext)!!).listFiles()?.let {
                if (it.isNotEmpty()) {
                    val pathList: MutableList<String> = mutableListOf()
                    for (f in it) {
                        pathList.add(f.path)
                    }
                    zip.zipFiles(pathList.toTypedArray(), "$backupPath/png.zip")
                }
            }
        }

        // Runs after the part zips are written, so backup.zip contains db.zip, any photo.zip or
        // png.zip, and any other files in the folder.
        File(backupPath).listFiles()?.let {
            if (it.isNotEmpty()) {
                val pathList: MutableList<String> = mutableListOf()
                for (f in it) {
                    pathList.add(f.path)
                }
                zip.zipFiles(pathList.toTypedArray(), "$backupPath/backup.zip")
            }
        }

        return
    }

    /**
     * Returns true only when every byte of backup.zip has been written to the URI.
     */
    private fun copyBackupToUri(c: Context, uri: Uri, backupDir: String): Boolean {
        val os: OutputStream
        try {
            os = c.contentResolver.openOutputStream(uri)!!
        } catch (e: IOException) {
            Log.e(BackupDataLogTag.getLogTag(), "Error IOException Backup writeInFile : $e")
            return false
        }
        try {
            // use closes the output stream even when the copy throws.
            os.use {
                FileInputStream(File("$backupDir/backup.zip")).use { input ->
                    var c = input.read()
                    // Copies one byte at a time until read() returns -1 at end of file.
                    while (c != -1) {
                        os.write(c)
                        c = input.read()
                    }
                    input.close()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        return true
    }

    private fun publishProgress(value: Int) {
        val input = Data.Builder()
            .put("wp", value)
            .build()
        // Reports progress without blocking the worker thread.
        setProgressAsync(input)
    }



}
