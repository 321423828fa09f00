/*
 * Compresses one image as a WorkManager task. It reads the source path and target directory from
 * the input data and passes them to ImageCompressor with its Spectrum instance. The value returned
 * is put in the output under "d_compress_p".
 */
package com.evnedor.notebook.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.facebook.spectrum.SpectrumSoLoader;

import org.jetbrains.annotations.NotNull;

import app.upload.compress.ImageCompressor;

public final class CompressWorker extends Worker {
    /**
     * @param ctx    The application Context
     * @param params Parameters to setup the internal state of this worker
     */
    public CompressWorker(@NonNull Context ctx, @NonNull WorkerParameters params) {
        super(ctx, params);
    }

    @NotNull
    @Override
    public Result doWork() {
        try {
            // A failure to load the native library is only logged, and compression is still
            // attempted. If compression then fails, the second catch handles it.
            SpectrumSoLoader.init(getApplicationContext());
        } catch (Exception e) {
            Log.e(ImageCompressor.getLogTag(), String.valueOf(e.getMessage()));
        }
        try {
            // A missing key yields null, and that null is passed on to compressImage as it is.
            String oPath = getInputData().getString("d_original_l_p");
            String dirName = getInputData().getString("d_compress_save_dir");
            Data output = new Data.Builder()
                    .put("d_compress_p", ImageCompressor.compressImage(
                            getApplicationContext(), oPath, dirName, ImageCompressor.getSpectrum())
                    ).build();
            return Result.success(output);
        } catch (Throwable th) {
            Log.e(ImageCompressor.getLogTag(), "Error in compress", th);
            return Result.failure();
        }
    }
}
