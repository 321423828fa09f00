/*
 * Queues one backup job through WorkManager and exposes its state to the UI. Callers must first
 * call setBackupParams, because startBackup packs those values into the worker's input and throws
 * if any path is still missing. The job is enqueued as unique work with WorkerBackupData and
 * tagged with the same tag the constructor watches, so getBackupResult reports each backup started
 * here until pruneWork removes its finished record.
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

import com.evnedor.notebook.worker.WorkerBackupData;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BackupViewModel extends AndroidViewModel {

    /**
     * Built once in the constructor from the tag filter. It is a list because a replaced run keeps
     * its cancelled record beside its successor until the records are pruned.
     */
    private final LiveData<List<WorkInfo>> backupResult;

    private final WorkManager workManager;
    /**
     * These three fields stay null until setBackupParams runs. If any is still null,
     * buildBackupInput throws an UninitializedPropertyAccessException, so startBackup depends on
     * that call.
     */
    private String sourcePath;
    private String tmpBackupDir;
    private String uriString;
    /**
     * Defaults to true, but the other fields already make setBackupParams a required call, so the
     * default is rarely what is sent.
     */
    private boolean backupPhotoNote = true;


    public BackupViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");
        WorkManager instance = WorkManager.getInstance(application);
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(application)");
        this.workManager = instance;
        LiveData<List<WorkInfo>> results = instance.getWorkInfosByTagLiveData("d_result_backup");
        Intrinsics.checkNotNullExpressionValue(results, "workerManager.getWorkInf…hared.data_RESULT_BACKUP)");
        this.backupResult = results;

    }

    /**
     * Cancels every job in this app's WorkManager, including compression or restore jobs, not just
     * the backup. It then prunes, so observers of the tag stop seeing the finished records.
     */
    public final void cancelBackup() {
        this.workManager.cancelAllWork();
        pruneWork();
    }

    public final void pruneWork() {
        this.workManager.pruneWork();
    }

    private Data buildBackupInput() {
        Data.Builder builder = new Data.Builder();
        if(sourcePath == null)
            Intrinsics.throwUninitializedPropertyAccessException("sourcePath");
        builder.putString("d_source_path", this.sourcePath);
        if (tmpBackupDir == null)
            Intrinsics.throwUninitializedPropertyAccessException("tmpBackupDir");
        builder.putString("d_tmp_backup_dir", tmpBackupDir);
        if (uriString == null)
            Intrinsics.throwUninitializedPropertyAccessException("uriString");
        builder.putString("d_uri_string", uriString);
        builder.putBoolean("d_backup_photo_note", backupPhotoNote);
        Data input = builder.build();
        Intrinsics.checkNotNullExpressionValue(input, "builder.build()");
        return input;
    }

    public final LiveData<List<WorkInfo>> getBackupResult() {
        return this.backupResult;
    }

    public final void startBackup() {
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workRequest = new OneTimeWorkRequest.Builder(
                WorkerBackupData.class);
        workRequest.addTag("d_result_backup");
        workRequest.setInputData(buildBackupInput());
        // With REPLACE under a fixed name, a second start cancels a backup that is pending or
        // running and takes its place instead of running beside it.
        WorkContinuation continuation = this.workManager.beginUniqueWork(
                "wn_backup",
                ExistingWorkPolicy.REPLACE,
                workRequest.build()
        );
        Intrinsics.checkNotNullExpressionValue(continuation, "workerManager.beginUniqu…kupData.build()\n        )");
        continuation.enqueue();
    }

    public final void setBackupParams(String sourcePath, String tmpBackupDir, String uriString,
                                      boolean backupPhotoNote) {
        Intrinsics.checkNotNullParameter(sourcePath, "sourcePath");
        Intrinsics.checkNotNullParameter(tmpBackupDir, "tmpBackupDir");
        Intrinsics.checkNotNullParameter(uriString, "uriString");
        this.sourcePath = sourcePath;
        this.tmpBackupDir = tmpBackupDir;
        this.uriString = uriString;
        this.backupPhotoNote = backupPhotoNote;
    }
}
