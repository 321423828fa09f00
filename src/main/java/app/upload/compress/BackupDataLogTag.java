/*
 * Exposes a log tag equal to WorkerBackupData's simple class name.
 */
package app.upload.compress;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class BackupDataLogTag {
    /**
     * Kotlin's lazy runs the provider on the first getValue call and caches the result.
     */
    private static final Lazy tagLazy = LazyKt.lazy(BackupTagProvider.instance);

    private static final String getTag() {
        return (String) tagLazy.getValue();
    }

    public static final String getLogTag() {
        return getTag();
    }
}
