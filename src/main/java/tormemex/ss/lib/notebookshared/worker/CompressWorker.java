/*
 * Background job that compresses one image file into a target directory and reports where the
 * result went. It loads Spectrum's native libraries, reads the source path and save directory from
 * its input data, and hands them to WorkerUtils.compressToDir with the shared settings. The
 * returned output path comes back under the key d_compress_p.
 */
package tormemex.ss.lib.notebookshared.worker;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.facebook.spectrum.SpectrumSoLoader;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class CompressWorker extends Worker {

    public CompressWorker(Context ctx, WorkerParameters params) {
        super(ctx, params);
    }

    @Override
    public Result doWork() {
        Result result;
        try {
            SpectrumSoLoader.init(getApplicationContext());
        } catch (Exception e) {
            // If the native libraries fail to load, the error is only logged and the work still
            // tries to compress.
            Log.e(WorkerUtils.logTag(), String.valueOf(e.getMessage()));
        }

        try {

            String tmpFileLocation = getInputData().getString("d_original_l_p");

            String saveDir = getInputData().getString("d_compress_save_dir");

            Context context = this.getApplicationContext();

            // Any throwable raised while compressing or building the output is logged, and the
            // work ends with Result.failure.
            String outputFullPath = WorkerUtils.compressToDir(context, tmpFileLocation, saveDir, WorkerUtils.getCompressionSettings());

            Pair[] pairs = new Pair[]{TuplesKt.to("d_compress_p", outputFullPath)};
            Data.Builder builder = new Data.Builder();
            int n = 0;
            int n2 = pairs.length;

            // Copies each key/value pair into the builder; with the single pair, the output Data
            // holds only d_compress_p.
            while (n < n2) {
                Pair pair = pairs[n];
                builder.put((String) pair.getFirst(), pair.getSecond());

                ++n;
            }

            Data outputData = builder.build();
            result = Result.success(outputData);

        } catch (Throwable e) {

            Log.e(WorkerUtils.logTag(), "Error in compress", e);
            result = Result.failure();

        }

        return result;
    }
}
