/*
 * Restores app data from a backup zip at a content URI. The zip is copied to "restore/restore.zip"
 * in external files and its entries are listed. The layout is chosen from the entry names, and
 * only in the build whose package name matches the compared one. Nested zips are unpacked into the
 * database, photo and png directories, or a flat zip goes straight into the database directory.
 * The restore directory is deleted in finally on every path. The output "d_result_restore" reports
 * whether a restore was done.
 */
package com.evnedor.notebook.worker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;

import app.notes.model.AppHelper;
import app.notes.model.ZipUtils;

import app.upload.compress.BackupDataTag;

public final class WorkerRestoreData extends Worker {
    /**
     * @param ctx    The application Context
     * @param params Parameters to setup the internal state of this worker
     */
    public WorkerRestoreData(@NonNull Context ctx, @NonNull WorkerParameters params) {
        super(ctx, params);
    }

    /**
     * Copies in 6 KB chunks and returns false on IOException. A null stream throws
     * NullPointerException, which is not caught here but reaches the catch in doWork.
     */
    private boolean copyUriToFile(Context ctx, Uri uri, String path) {
        boolean isCopied = false;
        // Both streams are closed also when the copy fails.
        try (InputStream is = ctx.getContentResolver().openInputStream(uri);
             OutputStream ostream = new FileOutputStream(path)) {
            Objects.requireNonNull(is);

            byte byt[] = new byte[6 * 1024];
            int bytesRead;
            while ((bytesRead = is.read(byt, 0, 6 * 1024)) > 0)
                ostream.write(byt, 0, bytesRead);

            ostream.flush();
            ostream.close();
            is.close();
            isCopied = true;
        } catch (IOException e) {
            Log.e(BackupDataTag.getLogTag(), "Error IOException Restore writeInFile : " + e);
        }
        return isCopied;
    }

    /**
     * Checks every entry before extracting anything. Each entry's canonical path must equal
     * destDir or lie below it. For example, entry "../x" under "/a/b" resolves to "/a/x", does not
     * start with "/a/b/", and aborts with IOException.
     */
    private static void unzipWithin(ZipUtils zipUtils, String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        String base = dest.getCanonicalPath();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String target = new File(dest, entries.nextElement().getName()).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator))
                    throw new IOException("Zip entry outside of " + destDir);
            }
        }
        zipUtils.unzip(zipPath, destDir);
    }

    @NotNull
    @Override
    public Result doWork() {
        try {
            ZipUtils zipUtils = new ZipUtils();
            AppHelper appHelper = new AppHelper();
            String uriString = getInputData().getString("d_uri_string");
            boolean zipCompleted = false;
            boolean zipPro = false;
            File restoreDir = getApplicationContext().getExternalFilesDir("restore");
            Objects.requireNonNull(restoreDir);
            File fRestoreTemp = new File(restoreDir.getPath() + "/restore.zip");
            boolean isCopied = copyUriToFile(getApplicationContext(), Uri.parse(uriString), fRestoreTemp.getPath());
            String[] listZip = zipUtils.listEntries(fRestoreTemp.getPath());

            // Outside that package, zipCompleted stays false, nothing is unpacked, and the result
            // is false.
            if (Objects.equals(getApplicationContext().getPackageName(), "com.example.notebook.pro")) {
                // A "db.zip" entry marks the nested format. The outer zip is unpacked next to
                // restore.zip so the inner zips can be opened in the next step.
                if (ArraysKt.contains(listZip, "db.zip")) {
                    zipPro = true;
                    zipCompleted = true;
                    unzipWithin(zipUtils, fRestoreTemp.getPath(), fRestoreTemp.getParentFile().getPath());
                } else if (ArraysKt.contains(listZip, "notebooksDB") && ArraysKt.contains(listZip, "notebookDBpro"))
                    zipCompleted = true;
            }
            // A restore only counts when the backup file was copied as well.
            zipCompleted = zipCompleted && isCopied;
            // Each inner zip is optional. Only the ones listed in the outer zip are extracted.
            if (zipPro && zipCompleted) {
                if (ArraysKt.contains(listZip, "db.zip"))
                    unzipWithin(zipUtils, fRestoreTemp.getParentFile().getPath() + File.separator + "db.zip", Objects.requireNonNull(getApplicationContext()
                            .getDatabasePath("databases").getParent()));
                if (ArraysKt.contains(listZip, "photo.zip"))
                    unzipWithin(zipUtils, fRestoreTemp.getParentFile().getPath() + File.separator + "photo.zip", Objects.requireNonNull(appHelper.getPhotoDirectory(getApplicationContext())));
                if (ArraysKt.contains(listZip, "png.zip"))
                    unzipWithin(zipUtils, fRestoreTemp.getParentFile().getPath() + File.separator + "png.zip", Objects.requireNonNull(appHelper.getPngDirectory(getApplicationContext())));
            } else if (zipCompleted)
                unzipWithin(zipUtils, fRestoreTemp.getPath(), Objects.requireNonNull(getApplicationContext().getDatabasePath("databases").getParent()));

            Data myOutputData = new Data.Builder()
                    .put("d_result_restore", zipCompleted)
                    .build();
            return Result.success(myOutputData);
        } catch (Throwable throwable) {
            // A failure reports Result.failure(), not a false result in the output data.
            Log.e(BackupDataTag.getLogTag(), "Error in RestoreData", throwable);
            return Result.failure();
        } finally {
            if (getApplicationContext().getExternalFilesDir("/restore").exists())
                FilesKt.deleteRecursively(getApplicationContext().getExternalFilesDir("/restore"));
        }
    }
}
