// Stand-in for Facebook Spectrum's SpectrumResult (library not runnable on this JVM): whether an
// encode succeeded.
package com.facebook.spectrum;

public final class SpectrumResult {
    private final boolean successful;

    SpectrumResult(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
