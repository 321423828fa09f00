/*
 * Imports a backup zip in the layout that WorkerBackupForPro writes into this app's databases. The
 * zip is copied from the URI, unpacked into a fresh temp directory, and checked for "png" and
 * "photo" folders. Book folders are then turned into notebook rows, tables and notes. Image files
 * are moved into the app's png and photo directories. Databases are opened before processing and
 * closed in finally, and the temp directory is removed at the end.
 */
package com.evnedor.notebook.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.io.FilesKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import app.notes.model.AppHelper;
import app.notes.model.ZipUtils;

import app.notebook.BookLoader;
import app.notebook.NoteDatabase;
import app.notebook.NoteRepository;
import app.notebook.NotebookStore;

public final class WorkerRestoreFromFree extends Worker {
    /**
     * Every entry's canonical path must stay at or under destDir. Otherwise IOException is thrown
     * before anything is extracted.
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

    /**
     * Returns false if the copy fails, or if the unpacked zip lacks either the "png" or the
     * "photo" folder. Otherwise it returns true once at least one book folder has been processed.
     */
    private boolean restoreFromBackup(Context context, String uri) throws IOException {
        AppHelper appHelper = new AppHelper();
        File f1 = context.getExternalFilesDir(null);
        Objects.requireNonNull(f1);
        File tmpBackupFile = new File(f1.getPath() + File.separator + "backup.zip");
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (appHelper.copyUriToFile(context, uri, tmpBackupFile.getPath())) {
            File fTemp = new File(appHelper.getTempDirectory(context));
            if (fTemp.exists()) FilesKt.deleteRecursively(fTemp);
            fTemp.mkdir();

            ZipUtils zip = new ZipUtils();
            unzipWithin(zip, tmpBackupFile.getPath(), fTemp.getPath());
            // The zip is no longer needed once it is unpacked, so it is deleted before processing.
            if (tmpBackupFile.exists()) tmpBackupFile.delete();
            File fPng = new File(fTemp.getPath() + File.separator + "png");
            File fPhoto = new File(fTemp.getPath() + File.separator + "photo");

            boolean isBackupDataSuccess = false;
            if (fPng.exists() && fPng.isDirectory() && fPhoto.exists() && fPhoto.isDirectory()) {
                //START PRCESSING...
                BookLoader bookLoader = new BookLoader(context);
                NotebookStore notebookStore = new NotebookStore(context);
                NoteDatabase noteHelper = new NoteDatabase(context);
                try {
                    //db start
                    noteHelper.open();
                    notebookStore.open();

                    // Only folders whose name starts with "a" or equals "notebook" are treated as
                    // books. The "png" and "photo" folders are skipped by this test.
                    for (File fDirNote : fTemp.listFiles()) {
                        boolean isBookNameMatched = FilenameUtils.getBaseName(fDirNote.getPath()).equals("notebook");
                        if (FilenameUtils.getBaseName(fDirNote.getPath()).startsWith("a")
                                || isBookNameMatched) {
                            Log.i("WorkerRestoreFromFree", "note = " + fDirNote.getPath());
                            JSONObject jsonObj = new JSONObject(FilesKt.readText(
                                    new File(fDirNote.getPath() + File.separator + "b"), StandardCharsets.UTF_8));
                            // A new id is allocated for every book folder, even for "notebook",
                            // which then overrides it.
                            String newBookTableName = bookLoader.nextBookId();
                            Bitmap bitmapIcon = BitmapFactory.decodeFile(fDirNote.getPath() + File.separator + "i");
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            // The default book's notes go into the existing "notebookPro" table,
                            // with no new notebook row or table. Every other book gets a row
                            // holding its title, dates and re-encoded cover, plus its own table.
                            if (isBookNameMatched) newBookTableName = "notebookPro";
                            else {
                                bitmapIcon.compress(Bitmap.CompressFormat.PNG, 0, bos);
                                notebookStore.insertNotebook(jsonObj.getString("t"), newBookTableName,
                                        jsonObj.getString("date"), jsonObj.getString("time"), bos.toByteArray());
                                noteHelper.createTable(newBookTableName);
                            }
                            File[] notes = fDirNote.listFiles();
                            Objects.requireNonNull(notes);
                            if (!(notes.length == 0)) {
                                for (File note : notes) {
                                    // "b" and "i" are the book's metadata and cover. Every other
                                    // file is one note's JSON.
                                    if (!FilenameUtils.getBaseName(note.getPath()).equals("b")
                                            && !FilenameUtils.getBaseName(note.getPath()).equals("i")) {
                                        // This is set before each insert so the NoteRepository
                                        // created below writes into the book being restored.
                                        mPrefs.edit().putString("sp_current_book_name", newBookTableName).apply();

                                        JSONObject json = new JSONObject(FilesKt.readText(note, StandardCharsets.UTF_8));
                                        String title = json.getString("title");
                                        String noteNote = json.getString("note");
                                        String date = json.getString("date");
                                        String time = json.getString("time");
                                        NoteRepository noteRepository = new NoteRepository(context);
                                        File newFile;
                                        File imgFile;
                                        // For marker notes, the row stores the final path under
                                        // the app's directory. The file is then moved there from
                                        // the temp folder. moveFile throws if the source is
                                        // missing or the target exists, which ends processing in
                                        // the catch below.
                                        if (Objects.equals(noteNote, "!@#$%^&*()_+d")) {
                                            newFile = new File(appHelper.getPngDirectory(context) + File.separator + FilenameUtils.getName(title));
                                            noteRepository.insertImageNote(null, newFile.getPath(),
                                                    date, time, "!@#$%^&*()_+d");
                                            imgFile = new File(fPng.getPath() + File.separator + FilenameUtils.getName(title));
                                            FileUtils.moveFile(imgFile, newFile);
                                        } else if (Objects.equals(noteNote, "!@#$%^&*()_+p")) {
                                            newFile = new File(appHelper.getPhotoDirectory(context) + File.separator + FilenameUtils.getName(title));
                                            noteRepository.insertImageNote(null, newFile.getPath(),
                                                    date, time, "!@#$%^&*()_+p");
                                            imgFile = new File(fPhoto.getPath() + File.separator + FilenameUtils.getName(title));
                                            FileUtils.moveFile(imgFile, newFile);
                                        } else noteRepository.insertNote(title, noteNote, date, time);
                                    }
                                }
                            }
                            // Set per book. An exception in a later book leaves it true, with the
                            // books before it already inserted.
                            isBackupDataSuccess = true;
                        }
                    }
                } catch (Exception e) {
                    Log.e("WorkerRestoreFromFree", "startProcess = " + e.getMessage());
                } finally {
                    noteHelper.close();
                    notebookStore.close();
                }
            }
            if (fTemp.exists()) FilesKt.deleteRecursively(fTemp);
            return isBackupDataSuccess;
        } else return false;
    }

    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public WorkerRestoreFromFree(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NotNull
    @Override
    public Result doWork() {
        String tag = "WorkerRestoreFromFree";
        Log.i(tag, "start... doWork()");

        // A missing URI throws NullPointerException before any restore work starts.
        String uriString = getInputData().getString("wi_restore_from_free");
        Objects.requireNonNull(uriString);
        boolean wr;
        try {
            wr = restoreFromBackup(getApplicationContext(), uriString);
        } catch (IOException e) {
            // IOException from the copy or unzip leaves doWork unwrapped instead of becoming a
            // Result.
            throw sneakyThrow(e);
        }
        Data output = new Data.Builder()
                .putBoolean("wr", wr)
                .build();
        Log.i(tag, "end... doWork() = " + wr);
        return Result.success(output);
    }

    // Lets a checked exception leave doWork() unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
