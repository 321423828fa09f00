/*
 * Runs as a WorkManager job that builds a PDF through a native routine and copies it to a Uri
 * chosen by the caller. doWork calls deleteTempPdf, writes the JSON string list into dataPath and
 * calls createPDF to write temp.pdf in the app's external files directory. Only when createPDF
 * returns 0 is that file copied to the Uri from the input data. The finally block deletes temp.pdf
 * and calls deleteTempPdf again. The boolean result is returned under the key "wr".
 */
package com.evnedor.lib.worker;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.IOException;

import app.notes.model.AppHelper;
import util.FileUtils;

public final class WorkerPDF extends Worker {
    private final AppHelper sharedFunctions = new AppHelper();
    private boolean saved;
    private String dataPath;
    private final String tempPdfPath;
    public WorkerPDF(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        // dataPath is the directory the JSON list is written to, and it is passed to createPDF as
        // sdPath.
        dataPath = sharedFunctions.getTempPdfDirectory(getApplicationContext());
        // The name temp.pdf is fixed, so every run of this worker writes to the same file.
        tempPdfPath = getApplicationContext().getExternalFilesDir(null).getPath() +
                File.separator + "temp.pdf";
    }

    // loads the native library that provides createPDF()
    static {
        System.loadLibrary("pdf");
    }

    @Override
    public ListenableWorker.Result doWork() {
        try {
            sharedFunctions.deleteTempPdf(getApplicationContext());
            // A missing key gives 0.
            int isPro = getInputData().getInt("wi_pdf_is_pro", 0);

            String[] jsonList = getInputData().getStringArray("wi_json_list_pdf");
            int[] intArray = getInputData().getIntArray("wi_pdf_int_array");
            String uriString = getInputData().getString("d_uri_string");

            // write json list to file at datapath
            FileUtils.writeJsonList(jsonList, dataPath);

            // create pdf
            if(intArray != null) {
                Log.i("workerPDF", "before native createPDF()");
                // intArray must hold at least three values, passed in order as pageMode,
                // transition and duration.
                int res = createPDF(tempPdfPath, dataPath, isPro, intArray[0],
                        intArray[1], intArray[2]);
                // Any return value other than 0 skips the copy, so saved stays false.
                if(res == 0) {
                    saved = sharedFunctions.copyFileToUri(getApplicationContext(), Uri.parse(uriString), tempPdfPath);
                }
                Log.i("workerPDF", "after native createPDF() = " + res);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("workerPDF", "error in workerPdf: " + e.getMessage());
        }finally {
            final File tempPdfFile = new File(tempPdfPath);
            if(tempPdfFile.exists()) {
                tempPdfFile.delete();
            }
            sharedFunctions.deleteTempPdf(getApplicationContext());
            Log.i("workerPDF", "finish WorkerPDF...");
        }

        // report whether the pdf was saved
        final Data output = new Data.Builder().putBoolean("wr", saved).build();
        // Success is returned even after an IOException or a failed copy, so callers must read
        // "wr" to learn whether the file was saved.
        return ListenableWorker.Result.success(output);
    }
    private native int createPDF(String outputFile, String sdPath, int isPro, int pageMode,
                                 int transition, int duration);
    public static final class Companion {
        private Companion() {}
    }
}
