// Stand-in for Facebook Spectrum's SpectrumException (library not runnable on this JVM).
package com.facebook.spectrum;

public class SpectrumException extends Exception {
    public SpectrumException(String message, Throwable cause) {
        super(message, cause);
    }
}
