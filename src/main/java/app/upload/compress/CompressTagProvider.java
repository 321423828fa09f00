package app.upload.compress;

import com.evnedor.notebook.worker.CompressWorker;

import r4.g_2;

/**
 * Supplies CompressWorker's simple name as ImageCompressor's log tag.
 */
final class CompressTagProvider extends g_2<String> implements q4.a_2<String> {
    public static final CompressTagProvider instance = new CompressTagProvider();

    CompressTagProvider() {
        super(0);
    }

    @Override
    public String b() {
        return CompressWorker.class.getSimpleName();
    }
}
