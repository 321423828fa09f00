// Stand-in for Facebook Spectrum's EncodeRequirement (library not runnable on this JVM): target
// format, quality (0-100) and mode of an encode.
package com.facebook.spectrum.requirements;

import com.facebook.spectrum.image.EncodedImageFormat;

public final class EncodeRequirement {
    public enum Mode { LOSSY }

    public final EncodedImageFormat format;
    public final int quality;
    public final Mode mode;

    public EncodeRequirement(EncodedImageFormat format, int quality, Mode mode) {
        this.format = format;
        this.quality = quality;
        this.mode = mode;
    }
}
