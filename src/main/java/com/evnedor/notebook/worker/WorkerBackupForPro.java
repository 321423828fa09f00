/*
 * Exports every notebook into a zip and copies it to a URI the caller chose. Each book gets a
 * folder in a fresh temp directory. The folder holds a "b" JSON file with title and dates, an "i"
 * cover PNG, and one JSON file per note named by its id. Image files referenced by notes go into
 * shared "png" and "photo" folders. WorkerRestoreFromFree reads this same layout. The
 * "sp_current_book_name" preference is switched per book while notes are read, then restored.
 */
package com.evnedor.notebook.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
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
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.notes.model.AppHelper;
import app.notes.model.ZipUtils;

import app.backup.BookItem;
import app.backup.Note;
import app.notebook.BookLoader;
import app.notebook.NoteRepository;

public final class WorkerBackupForPro extends Worker {

    /**
     * Returns whether copyFileToUri reported success. IO and JSON errors propagate to doWork.
     */
    private boolean exportBackup(Context context, String uriString) throws IOException, JSONException {
        List<BookItem> backupDataHolder = new BookLoader(context).getAllBooks();
        // Adds a pseudo-book named "notebook" so the default book is exported too. The restore
        // side maps a folder with this name to the "notebookPro" table.
        backupDataHolder.add(new BookItem(0L, null, "", "notebook", "", ""));
        AppHelper appHelper = new AppHelper();
        boolean isSuccess = false;
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String temp = appHelper.getTempDirectory(context);
        Objects.requireNonNull(temp);
        File fTemp = new File(temp);
        // Clears leftovers from an earlier run so the zip holds only this export.
        if (fTemp.exists()) FilesKt.deleteRecursively(fTemp);
        fTemp.mkdir();
        File fPng = new File(fTemp.getPath() + File.separator + "png");
        File fPhoto = new File(fTemp.getPath() + File.separator + "photo");
        fPng.mkdir();
        fPhoto.mkdir();
        // The user's current book is put back once every book is exported.
        String currentBook = mPrefs.getString("sp_current_book_name", null);
        for (BookItem item : backupDataHolder) {
            File fTempBook = new File(fTemp.getPath() + File.separator + item.getBookName());
            // mkdir returns false when the folder already exists, so a second book with the same
            // name is skipped entirely.
            if (fTempBook.mkdir()) {
                File fB = new File(fTempBook.getPath() + File.separator + "b");
                JSONObject jsonB = new JSONObject();
                jsonB.put("t", item.getBookTitle());
                jsonB.put("date", item.getBookCrDate());
                jsonB.put("time", item.getBookCrTime());
                FilesKt.writeText(fB, jsonB.toString(), StandardCharsets.UTF_8);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                Bitmap icon = item.getCover();
                if (icon != null)
                    icon.compress(Bitmap.CompressFormat.PNG, 0, bos);
                FilesKt.writeBytes(new File(fTempBook.getPath() + File.separator + "i"), bos.toByteArray());
                // Set for each book just before getSortedNotes is called.
                mPrefs.edit().putString("sp_current_book_name", item.getBookName()).apply();
                List<Note> noteListT = new NoteRepository(context).getSortedNotes();

                for (Note note : noteListT) {
                    // The note's id is the file name, which keeps files unique inside one book
                    // folder.
                    File fNote = new File(fTempBook.getPath() + File.separator + note.getId());
                    JSONObject json = new JSONObject();
                    String title = note.getTitle();
                    String noteNote = note.getNote();
                    json.put("title", title);
                    json.put("note", noteNote);
                    json.put("date", note.getDate());
                    json.put("time", note.getTime());
                    FilesKt.writeText(fNote, json.toString(), StandardCharsets.UTF_8);
                    // For notes whose text equals one of the two marker strings, the title holds a
                    // file path. That file is copied by its base name into "png" or "photo". With
                    // overwrite false, copyTo throws if that name is already there, and the export
                    // is aborted.
                    if (Objects.equals(noteNote, "!@#$%^&*()_+d")) {
                        File fPngName = new File(fPng.getPath() + File.separator + FilenameUtils.getName(title));
                        File fIni = new File(title);
                        if (fIni.exists()) FilesKt.copyTo(fIni, fPngName, false, 8 * 1024);
                    } else if (Objects.equals(noteNote, "!@#$%^&*()_+p")) {
                        File fPhotoName = new File(fPhoto.getPath() + File.separator + FilenameUtils.getName(title));
                        File fIni = new File(title);
                        if (fIni.exists())
                            FilesKt.copyTo(fIni, fPhotoName, false, 8 * 1024);
                    }
                }
            }
        }
        // If no book was stored, currentBook is null, and putString with null removes the key.
        mPrefs.edit().putString("sp_current_book_name", currentBook).apply();
        File f1 = getApplicationContext().getExternalFilesDir(null);
        Objects.requireNonNull(f1);
        String backupZip = f1.getPath() + File.separator + "backup.zip";

        ZipUtils zipUtils = new ZipUtils();
        // The temp tree is zipped first, then deleted before the zip is copied out.
        zipUtils.zipDirectory(fTemp.getPath(), backupZip);
        if (fTemp.exists()) FilesKt.deleteRecursively(fTemp);
        Uri uri = Uri.parse(uriString);
        isSuccess = appHelper.copyFileToUri(context, uri, backupZip);

        // The local zip is removed whether or not the copy succeeded.
        new File(backupZip).delete();
        return isSuccess;
    }

    /**
     * @param appContext   The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public WorkerBackupForPro(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NotNull
    @Override
    public Result doWork() {
        String tag = "WorkerBackupForPro";
        Log.i(tag, "start... doWork()");

        // A missing URI throws NullPointerException here, before any export work starts.
        String uriString = getInputData().getString("wi_backup_for_pro");
        Objects.requireNonNull(uriString);
        boolean wr;
        try {
            wr = exportBackup(getApplicationContext(), uriString);
        } catch (IOException | JSONException e) {
            // The checked exception leaves doWork unwrapped instead of being turned into a Result.
            throw sneakyThrow(e);
        }
        Data output = new Data.Builder()
                .putBoolean("wr", wr)
                .build();
        Log.i(tag, "end... doWork()");
        return Result.success(output);
    }

    // Lets a checked exception leave doWork() unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
