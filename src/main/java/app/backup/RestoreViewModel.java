package app.backup;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkRequest;

import com.evnedor.notebook.worker.WorkerRestoreData;

import f1.n_2;
import f1.o_2;

import java.util.List;

import r4.f_2;

public final class RestoreViewModel extends AndroidViewModel {
    private final LiveData<List<WorkInfo>> restoreResult;
    private String uriString;
    private final o_2 workManager;


    public RestoreViewModel(Application application) {
        super(application);
        f_2.e(application, "application");
        o_2 instance = o_2.f(application);
        f_2.d(instance, "getInstance(application)");
        this.workManager = instance;
        LiveData<List<WorkInfo>> results = instance.h("d_result_restore");
        f_2.d(results, "workerManager.getWorkInf…ared.data_RESULT_RESTORE)");
        this.restoreResult = results;
    }

    public final void cancelRestore() {
        this.workManager.c();
        pruneWork();
    }

    public final void pruneWork() {
        this.workManager.j();
    }

    private Data buildRestoreInput() {
        Data.Builder builder = new Data.Builder();
        if (uriString == null)
            f_2.n("uriString");
        builder.putString("d_uri_string", this.uriString);
        Data input = builder.build();
        f_2.d(input, "builder.build()");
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
        n_2 continuation = this.workManager.a("wn_restore", ExistingWorkPolicy.REPLACE,
                workRequest.build());
        f_2.d(continuation, "workerManager.beginUniqu…kupData.build()\n        )");
        continuation.a();
    }

    public final void setUriString(String uriString) {
        f_2.e(uriString, "uriString");
        this.uriString = uriString;
    }
}
