// Stand-in for Facebook Spectrum's SpectrumPlugin (library not runnable on this JVM): one encoder,
// the format it writes and the Bitmap compression that writes it.
package com.facebook.spectrum.plugins;

import android.graphics.Bitmap;

import com.facebook.spectrum.image.EncodedImageFormat;

public final class SpectrumPlugin {
    public final EncodedImageFormat format;
    public final Bitmap.CompressFormat compressFormat;

    public SpectrumPlugin(EncodedImageFormat format, Bitmap.CompressFormat compressFormat) {
        this.format = format;
        this.compressFormat = compressFormat;
    }
}
