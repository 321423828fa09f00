package app.backup;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkRequest;

import com.evnedor.notebook.worker.WorkerBackupData;

import f1.n_2;
import f1.o_2;

import java.util.List;

import r4.f_2;

public final class BackupViewModel extends AndroidViewModel {

    private final LiveData<List<WorkInfo>> backupResult;

    private final o_2 workManager;
    private String sourcePath;
    private String tmpBackupDir;
    private String uriString;
    private boolean backupPhotoNote = true;


    public BackupViewModel(Application application) {
        super(application);
        f_2.e(application, "application");
        o_2 instance = o_2.f(application);
        f_2.d(instance, "getInstance(application)");
        this.workManager = instance;
        LiveData<List<WorkInfo>> results = instance.h("d_result_backup");
        f_2.d(results, "workerManager.getWorkInf…hared.data_RESULT_BACKUP)");
        this.backupResult = results;

    }

    public final void cancelBackup() {
        this.workManager.c();
        pruneWork();
    }

    public final void pruneWork() {
        this.workManager.j();
    }

    private Data buildBackupInput() {
        Data.Builder builder = new Data.Builder();
        if(sourcePath == null)
            f_2.n("sourcePath");
        builder.putString("d_source_path", this.sourcePath);
        if (tmpBackupDir == null)
            f_2.n("tmpBackupDir");
        builder.putString("d_tmp_backup_dir", tmpBackupDir);
        if (uriString == null)
            f_2.n("uriString");
        builder.putString("d_uri_string", uriString);
        builder.putBoolean("d_backup_photo_note", backupPhotoNote);
        Data input = builder.build();
        f_2.d(input, "builder.build()");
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
        n_2 continuation = this.workManager.a(
                "wn_backup",
                ExistingWorkPolicy.REPLACE,
                workRequest.build()
        );
        f_2.d(continuation, "workerManager.beginUniqu…kupData.build()\n        )");
        continuation.a();
    }

    public final void setBackupParams(String sourcePath, String tmpBackupDir, String uriString,
                                      boolean backupPhotoNote) {
        f_2.e(sourcePath, "sourcePath");
        f_2.e(tmpBackupDir, "tmpBackupDir");
        f_2.e(uriString, "uriString");
        this.sourcePath = sourcePath;
        this.tmpBackupDir = tmpBackupDir;
        this.uriString = uriString;
        this.backupPhotoNote = backupPhotoNote;
    }
}
