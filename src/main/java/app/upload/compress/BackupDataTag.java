/*
 * Exposes a log tag equal to WorkerBackupData's simple class name.
 */
package app.upload.compress;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class BackupDataTag {
    /**
     * BackupTagAltProvider runs only on the first getValue call, and the result is cached after
     * that.
     */
    private static final Lazy tagLazy = LazyKt.lazy(BackupTagAltProvider.instance);

    private static final String getTag() {
        return (String) tagLazy.getValue();
    }

    public static final String getLogTag() {
        return getTag();
    }
}
