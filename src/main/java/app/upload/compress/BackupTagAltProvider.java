/*
 * A zero-argument function object that returns WorkerBackupData's simple class name; its shared
 * instance feeds the lazy tag in BackupDataTag.
 */
package app.upload.compress;

import com.evnedor.notebook.worker.WorkerBackupData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BackupTagAltProvider extends Lambda<String> implements Function0<String> {
    public static final BackupTagAltProvider instance = new BackupTagAltProvider();

    BackupTagAltProvider() {
        // Arity zero matches Function0, which takes no arguments.
        super(0);
    }

    @Override
    public String invoke() {
        return WorkerBackupData.class.getSimpleName();
    }
}
