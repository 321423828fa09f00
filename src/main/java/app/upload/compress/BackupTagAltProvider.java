package app.upload.compress;

import com.evnedor.notebook.worker.WorkerBackupData;

import r4.g_2;

/**
 * Supplies WorkerBackupData's simple name for BackupDataTag.
 */
final class BackupTagAltProvider extends g_2<String> implements q4.a_2<String> {
    public static final BackupTagAltProvider instance = new BackupTagAltProvider();

    BackupTagAltProvider() {
        super(0);
    }

    @Override
    public String b() {
        return WorkerBackupData.class.getSimpleName();
    }
}
