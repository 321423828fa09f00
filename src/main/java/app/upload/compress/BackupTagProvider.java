package app.upload.compress;

import com.evnedor.notebook.worker.WorkerBackupData;

import r4.g_2;

/**
 * Supplies WorkerBackupData's simple name for BackupDataLogTag.
 */
final class BackupTagProvider extends g_2<String> implements q4.a_2<String> {
    public static final BackupTagProvider instance = new BackupTagProvider();

    BackupTagProvider() {
        super(0);
    }

    @Override
    public String b() {
        return WorkerBackupData.class.getSimpleName();
    }
}
