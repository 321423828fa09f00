package app.backup;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkRequest;

import com.evnedor.notebook.worker.CompressWorker;

import f1.n_2;
import f1.o_2;

import java.util.List;

import r4.f_2;

public final class CompressViewModel extends AndroidViewModel {
    private final LiveData<List<WorkInfo>> outputInfo;
    private String originalPaths;
    private String saveDirPath;
    private final o_2 workManager;

    public CompressViewModel(Application application) {
        super(application);

        f_2.e(application, "application");
        o_2 workManager = o_2.f(application);
        f_2.d(workManager, "getInstance(application)");
        this.workManager = workManager;

        LiveData<List<WorkInfo>> outInfo = this.workManager.h("t_output_compress");
        f_2.d(outInfo, "workerManager.getWorkInf…ared.tag_OUTPUT_COMPRESS)");
        this.outputInfo = outInfo;
    }

    private Data buildCompressInput() {
        Data.Builder builder = new Data.Builder();
        if (originalPaths == null)
            f_2.n("oPaths");
        builder.putString("d_original_l_p", originalPaths);

        if (saveDirPath == null)
            f_2.n("saveDirPath");
        builder.putString("d_compress_save_dir", saveDirPath);

        Data build = builder.build();
        f_2.d(build, "builder.build()");
        return build;
    }

    public final void cancelCompress() {
        this.workManager.j();
    }

    public final LiveData<List<WorkInfo>> getOutputInfo() {
        return this.outputInfo;
    }

    public final void startCompress() {
        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workRequest = new OneTimeWorkRequest.Builder(CompressWorker.class);
        workRequest.addTag("t_output_compress");
        workRequest.setInputData(buildCompressInput());

        n_2 wContinuation = this.workManager.a(
                "wn_compress",
                ExistingWorkPolicy.REPLACE,
                workRequest.build()
        );
        f_2.d(wContinuation, "workerManager.beginUniqu…rkBuild.build()\n        )");
        wContinuation.a();
    }

    public final void setPaths(String oPaths, String saveDirPath) {
        f_2.e(oPaths, "oPaths");
        f_2.e(saveDirPath, "saveDirPath");
        this.originalPaths = oPaths;
        this.saveDirPath = saveDirPath;
    }
}
