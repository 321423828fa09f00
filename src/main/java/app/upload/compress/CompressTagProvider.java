/*
 * A zero-argument function object that returns CompressWorker's simple class name; its shared
 * instance feeds the lazy tag in ImageCompressor.
 */
package app.upload.compress;

import com.evnedor.notebook.worker.CompressWorker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompressTagProvider extends Lambda<String> implements Function0<String> {
    public static final CompressTagProvider instance = new CompressTagProvider();

    CompressTagProvider() {
        // Arity zero matches Function0, which takes no arguments.
        super(0);
    }

    @Override
    public String invoke() {
        return CompressWorker.class.getSimpleName();
    }
}
