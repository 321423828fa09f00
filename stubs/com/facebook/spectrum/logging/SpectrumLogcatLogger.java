// Stand-in for Facebook Spectrum's SpectrumLogcatLogger (library not runnable on this JVM): writes
// Spectrum's messages to logcat at the given priority.
package com.facebook.spectrum.logging;

import android.util.Log;

public final class SpectrumLogcatLogger {
    private final int level;

    public SpectrumLogcatLogger(int level) {
        this.level = level;
    }

    public void log(String message) {
        Log.println(level, "Spectrum", message);
    }
}
