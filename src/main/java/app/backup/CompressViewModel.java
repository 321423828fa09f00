/*
 * Runs CompressWorker once through WorkManager and exposes its state. setPaths must be called
 * before startCompress, which packs the original paths and the save directory into the worker's
 * input. The job is enqueued as unique work named wn_compress, replacing any unfinished run. The
 * request carries the tag t_output_compress, which the constructor's LiveData watches, so
 * getOutputInfo reports each run until it is pruned.
 */
package app.backup;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.evnedor.notebook.worker.CompressWorker;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CompressViewModel extends AndroidViewModel {
    private final LiveData<List<WorkInfo>> outputInfo;
    /**
     * Both fields stay null until setPaths runs. When either is missing, buildCompressInput throws
     * UninitializedPropertyAccessException, naming oPaths for this field.
     */
    private String originalPaths;
    private String saveDirPath;
    private final WorkManager workManager;

    public CompressViewModel(Application application) {
        super(application);

        Intrinsics.checkNotNullParameter(application, "application");
        WorkManager workManager = WorkManager.getInstance(application);
        Intrinsics.checkNotNullExpressionValue(workManager, "getInstance(application)");
        this.workManager = workManager;

        LiveData<List<WorkInfo>> outInfo = this.workManager.getWorkInfosByTagLiveData("t_output_compress");
        Intrinsics.checkNotNullExpressionValue(outInfo, "workerManager.getWorkInf…ared.tag_OUTPUT_COMPRESS)");
        this.outputInfo = outInfo;
    }

    private Data buildCompressInput() {
        Data.Builder builder = new Data.Builder();
        if (originalPaths == null)
            Intrinsics.throwUninitializedPropertyAccessException("oPaths");
        builder.putString("d_original_l_p", originalPaths);

        if (saveDirPath == null)
            Intrinsics.throwUninitializedPropertyAccessException("saveDirPath");
        builder.putString("d_compress_save_dir", saveDirPath);

        Data build = builder.build();
        Intrinsics.checkNotNullExpressionValue(build, "builder.build()");
        return build;
    }

    public final void cancelCompress() {
        // A compression this view model started goes on through a rotation; one left running by
        // an earlier book view is cancelled.
        if (originalPaths == null) this.workManager.cancelUniqueWork("wn_compress");
        // Pruning runs in both cases and drops every finished work record, not only compression
        // ones, so the tag's LiveData stops listing them.
        this.workManager.pruneWork();
    }

    public final LiveData<List<WorkInfo>> getOutputInfo() {
        return this.outputInfo;
    }

    public final void startCompress() {
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workRequest = new OneTimeWorkRequest.Builder(CompressWorker.class);
        workRequest.addTag("t_output_compress");
        workRequest.setInputData(buildCompressInput());

        // With REPLACE, a second start under the same name cancels the earlier run rather than
        // letting two compressions run at once.
        WorkContinuation wContinuation = this.workManager.beginUniqueWork(
                "wn_compress",
                ExistingWorkPolicy.REPLACE,
                workRequest.build()
        );
        Intrinsics.checkNotNullExpressionValue(wContinuation, "workerManager.beginUniqu…rkBuild.build()\n        )");
        wContinuation.enqueue();
    }

    /**
     * Only stores the values; nothing is queued until startCompress. Calling this again before
     * then overwrites both values.
     */
    public final void setPaths(String oPaths, String saveDirPath) {
        Intrinsics.checkNotNullParameter(oPaths, "oPaths");
        Intrinsics.checkNotNullParameter(saveDirPath, "saveDirPath");
        this.originalPaths = oPaths;
        this.saveDirPath = saveDirPath;
    }
}
