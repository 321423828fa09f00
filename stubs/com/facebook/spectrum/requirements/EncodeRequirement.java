// Stand-in for Facebook Spectrum's EncodeRequirement (library not runnable on this JVM): target
// format and quality (0-100) of an encode; the stand-in's JPEG encode is always lossy.
package com.facebook.spectrum.requirements;

import com.facebook.spectrum.image.EncodedImageFormat;

public final class EncodeRequirement {
    public enum Mode { LOSSY }

    public final EncodedImageFormat format;
    public final int quality;

    public EncodeRequirement(EncodedImageFormat format, int quality, Mode mode) {
        this.format = format;
        this.quality = quality;
    }
}
