// Stand-in for Facebook Spectrum's EncodedImageSink (library not runnable on this JVM): the file an
// encode writes into.
package com.facebook.spectrum;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class EncodedImageSink {
    final OutputStream outputStream;

    private EncodedImageSink(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public static EncodedImageSink from(String path) throws FileNotFoundException {
        return new EncodedImageSink(new FileOutputStream(path));
    }
}
