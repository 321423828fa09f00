// Stand-in for Facebook Spectrum's DefaultPlugins (library not runnable on this JVM): the encoders
// this stand-in has, each backed by Android's Bitmap compression.
package com.facebook.spectrum;

import android.graphics.Bitmap;

import com.facebook.spectrum.image.EncodedImageFormat;
import com.facebook.spectrum.plugins.SpectrumPlugin;

public final class DefaultPlugins {
    private DefaultPlugins() {
    }

    public static SpectrumPlugin[] get() {
        return new SpectrumPlugin[] {new SpectrumPlugin(EncodedImageFormat.JPEG, Bitmap.CompressFormat.JPEG)};
    }
}
