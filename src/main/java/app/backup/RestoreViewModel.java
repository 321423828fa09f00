/*
 * Starts a restore through WorkManager and publishes its state. setUriString must run first, since
 * startRestore builds the worker input from that URI string and throws if it is null. The job is
 * enqueued as unique work named wn_restore with REPLACE and tagged d_result_restore, so the
 * constructor's LiveData tracks it.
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

import com.evnedor.notebook.worker.WorkerRestoreData;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RestoreViewModel extends AndroidViewModel {
    private final LiveData<List<WorkInfo>> restoreResult;
    /**
     * Null until setUriString runs. It is the only input WorkerRestoreData receives.
     */
    private String uriString;
    private final WorkManager workManager;


    public RestoreViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        WorkManager instance = WorkManager.getInstance(application);
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(application)");
        this.workManager = instance;
        LiveData<List<WorkInfo>> results = instance.getWorkInfosByTagLiveData("d_result_restore");
        Intrinsics.checkNotNullExpressionValue(results, "workerManager.getWorkInf…ared.data_RESULT_RESTORE)");
        this.restoreResult = results;
    }

    /**
     * Cancels every job in this app's WorkManager, including any backup or compression, before
     * pruning the finished records.
     */
    public final void cancelRestore() {
        this.workManager.cancelAllWork();
        pruneWork();
    }

    public final void pruneWork() {
        this.workManager.pruneWork();
    }

    private Data buildRestoreInput() {
        Data.Builder builder = new Data.Builder();
        if (uriString == null)
            Intrinsics.throwUninitializedPropertyAccessException("uriString");
        builder.putString("d_uri_string", this.uriString);
        Data input = builder.build();
        Intrinsics.checkNotNullExpressionValue(input, "builder.build()");
        return input;
    }

    public final LiveData<List<WorkInfo>> getRestoreResult() {
        return this.restoreResult;
    }

    public final void startRestore() {
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workRequest = new OneTimeWorkRequest.Builder(
                WorkerRestoreData.class);
        workRequest.addTag("d_result_restore");
        workRequest.setInputData(buildRestoreInput());
        // REPLACE under a fixed name keeps at most one restore queued or running, because a new
        // call cancels the old one.
        WorkContinuation continuation = this.workManager.beginUniqueWork("wn_restore", ExistingWorkPolicy.REPLACE,
                workRequest.build());
        Intrinsics.checkNotNullExpressionValue(continuation, "workerManager.beginUniqu…kupData.build()\n        )");
        continuation.enqueue();
    }

    /**
     * Must be called before startRestore. A null argument is rejected here with an exception.
     */
    public final void setUriString(String uriString) {
        Intrinsics.checkNotNullParameter(uriString, "uriString");
        this.uriString = uriString;
    }
}
