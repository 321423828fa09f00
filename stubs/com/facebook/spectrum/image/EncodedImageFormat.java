// Stand-in for Facebook Spectrum's EncodedImageFormat (library not runnable on this JVM).
package com.facebook.spectrum.image;

public final class EncodedImageFormat {
    public static final EncodedImageFormat JPEG = new EncodedImageFormat("jpeg");

    public final String identifier;

    private EncodedImageFormat(String identifier) {
        this.identifier = identifier;
    }
}
