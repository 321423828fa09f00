package app.upload.compress;

import f4.e_2;
import f4.f_2;

/**
 * Log tag for backup work, read through tagLazy.
 */
public final class BackupDataLogTag {
    private static final e_2 tagLazy = f_2.a(BackupTagProvider.instance);

    private static final String getTag() {
        return (String) tagLazy.getValue();
    }

    public static final String getLogTag() {
        return getTag();
    }
}
