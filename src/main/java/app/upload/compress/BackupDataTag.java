package app.upload.compress;

import f4.e_2;
import f4.f_2;

/**
 * Resolves to the same string as BackupDataLogTag.
 */
public final class BackupDataTag {
    private static final e_2 tagLazy = f_2.a(BackupTagAltProvider.instance);

    private static final String getTag() {
        return (String) tagLazy.getValue();
    }

    public static final String getLogTag() {
        return getTag();
    }
}
