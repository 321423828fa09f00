// Stand-in for Facebook Spectrum's SpectrumSoLoader (library not runnable on this JVM: its encoders are
// native code for Android devices). This stand-in has no native library to load.
package com.facebook.spectrum;

import android.content.Context;

public final class SpectrumSoLoader {
    private SpectrumSoLoader() {
    }

    /** Nothing to load: the stand-in's Spectrum encodes with Android's own Bitmap compression. */
    public static void init(Context context) {
    }
}
