/*
 * A zero-argument function object that returns WorkerBackupData's simple class name; its shared
 * instance feeds the lazy tag in BackupDataLogTag.
 */
package app.upload.compress;

import com.evnedor.notebook.worker.WorkerBackupData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BackupTagProvider extends Lambda<String> implements Function0<String> {
    public static final BackupTagProvider instance = new BackupTagProvider();

    BackupTagProvider() {
        // Arity zero matches Function0, which takes no arguments.
        super(0);
    }

    @Override
    public String invoke() {
        return WorkerBackupData.class.getSimpleName();
    }
}
