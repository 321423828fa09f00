/*
 * Restores notebook data from a backup zip given as a content URI. The URI's bytes are copied to
 * restore/restore.zip in app-specific external storage and the zip's entries are listed. Only when
 * the app's package name equals the pro package string does the layout pick a path. A zip holding
 * db.zip is unpacked, and its inner db.zip, photo.zip and png.zip go to the database, photo and
 * PNG directories. A zip holding notebooksDB that also passes ArrayUtilsHolder.containsBoth is
 * extracted straight into the database directory. The flag is returned as d_result_restore and the
 * scratch directory is deleted at the end.
 */
package tormemex.ss.lib.notebookshared.worker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import tormemex.ss.lib.notebookshared.util.AppPromoter;
import tormemex.ss.lib.notebookshared.util.ZipHelper;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class WorkerRestoreData extends Worker {
    public WorkerRestoreData(Context ctx, WorkerParameters params) {
        super(ctx, params);
    }

    /**
     * Returns false and logs on an IOException; a null stream from the resolver makes
     * requireNonNull throw NullPointerException, which is not caught here and reaches doWork.
     */
    private final boolean copyUriToFile(Context appContext, Uri uri, String outFileName) {

        // Both streams are closed also when the copy fails.
        try (InputStream file1 = appContext.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(outFileName)) {
            Objects.requireNonNull(file1);

            // Copies in 6144-byte chunks, and the loop stops once read returns 0 or -1.
            byte[] buf = new byte[6144];
            int readCount;

            while ((readCount = file1.read(buf, 0, 6144)) > 0) {
                out.write(buf, 0, readCount);
            }

            out.flush();
            out.close();
            file1.close();
            return true;
        } catch (IOException e1) {
            Log.e(RestoreWorkerLog.getTag(), "Error IOException Restore writeInFile : " + e1);
            return false;
        }
    }

    /**
     * Refuses to extract if any entry name resolves outside destDir. With destDir /data/app, the
     * entry ../x becomes /data/x and throws IOException, while notes/a.txt becomes
     * /data/app/notes/a.txt and passes. Adding the separator keeps a sibling such as /data/appx
     * from matching the prefix /data/app.
     */
    private static void extractInside(ZipHelper zipHelper, String zipPath, String destDir) throws Exception {
        String base = new File(destDir).getCanonicalPath();
        String[] entries = zipHelper.listEntries(zipPath);
        // A null entry list skips the check and goes straight to extraction.
        if (entries != null) {
            for (String entry : entries) {
                String target = new File(base, entry).getCanonicalPath();
                if (!target.equals(base) && !target.startsWith(base + File.separator)) {
                    throw new IOException("Zip entry outside target directory: " + entry);
                }
            }
        }
        zipHelper.extract(zipPath, destDir);
    }

    @Override
    public Result doWork() {

        Result result;
        try {

            ZipHelper zipHelper = new ZipHelper();
            AppPromoter restoreHelper = new AppPromoter();

            String uriString = getInputData().getString("d_uri_string");

            // getExternalFilesDir returns null when external storage is unavailable; getPath then
            // throws and the work fails.
            File tmpRestoreFile = new File(getApplicationContext().getExternalFilesDir("restore").getPath() + "/restore.zip");
            boolean isRestorePathExist = this.copyUriToFile(getApplicationContext(), Uri.parse(uriString), tmpRestoreFile.getPath());

            // The entry names decide which backup layout applies.
            String[] backupFileList = zipHelper.listEntries(tmpRestoreFile.getPath());

            boolean proZipInProZip = false;
            boolean proZip = false;
            if ("com.example.notebook.pro".equals(getApplicationContext().getPackageName())) {
                if (ArraysKt.contains(backupFileList, "db.zip")) {
                    proZipInProZip = true;
                    // The outer zip is unpacked next to restore.zip so the inner zips can be read
                    // from that directory.
                    extractInside(zipHelper, tmpRestoreFile.getPath(), tmpRestoreFile.getParentFile().getPath());
                }
                if (!proZipInProZip && ArraysKt.contains(backupFileList, "notebooksDB") && ArrayUtilsHolder.containsBoth(backupFileList)) {
                    proZip = true;
                }
            }

            // Only a recognised backup that was copied successfully is restored
            boolean isRestored = (proZipInProZip || proZip) && isRestorePathExist;
            // Each inner archive named in the outer listing is extracted, and any that the backup
            // lacks is skipped.
            if (proZipInProZip && isRestored) {

                if (ArraysKt.contains(backupFileList, "db.zip")) {

                    String backupZipPath = tmpRestoreFile.getParentFile().getPath() + File.separator + "db.zip";

                    // The parent of the databases path is the app's database directory, so the
                    // database files land there.
                    extractInside(zipHelper, backupZipPath, Objects.requireNonNull(getApplicationContext().getDatabasePath("databases").getParent()));
                }

                if (ArraysKt.contains(backupFileList, "photo.zip")) {

                    String backupZipPath = tmpRestoreFile.getParentFile().getPath() + File.separator + "photo.zip";

                    extractInside(zipHelper, backupZipPath, Objects.requireNonNull(restoreHelper.getPhotoDir(this.getApplicationContext())));
                }

                if (ArraysKt.contains(backupFileList, "png.zip")) {

                    String backupZipPath = tmpRestoreFile.getParentFile().getPath() + File.separator + "png.zip";

                    extractInside(zipHelper, backupZipPath, Objects.requireNonNull(restoreHelper.getPngDir(this.getApplicationContext())));
                }

            } else if (isRestored) {
                // A flat backup is extracted whole into the database directory.
                extractInside(zipHelper, tmpRestoreFile.getPath(), Objects.requireNonNull(getApplicationContext().getDatabasePath("databases").getParent()));
            }

            // isRestored is false when the package is not the pro one, the layout is not
            // recognised or the copy failed, and the work still reports success with that flag.
            Pair[] pairs = new Pair[]{TuplesKt.to("d_result_restore", isRestored)};

            Data.Builder builder = new Data.Builder();
            int n = 0;
            int n2 = pairs.length;
            while (n < n2) {
                Pair pair = pairs[n];
                builder.put((String) pair.getFirst(), pair.getSecond());
                ++n;
            }

            Data outputData = builder.build();
            result = Result.success(outputData);

        } catch (Throwable e) {

            // Any throwable, including a rejection by the path check, ends in Result.failure
            // without the d_result_restore key.
            Log.e(RestoreWorkerLog.getTag(), "Error in RestoreData", e);
            result = Result.failure();

        } finally {
            // Runs on success and failure alike, removing restore.zip and any unpacked inner zips.
            if (getApplicationContext().getExternalFilesDir("/restore").exists()) {
                FilesKt.deleteRecursively(getApplicationContext().getExternalFilesDir("/restore"));
            }
        }

        return result;
    }
}
