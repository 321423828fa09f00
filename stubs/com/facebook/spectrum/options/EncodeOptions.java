// Stand-in for Facebook Spectrum's EncodeOptions (library not runnable on this JVM).
package com.facebook.spectrum.options;

import com.facebook.spectrum.requirements.EncodeRequirement;

public final class EncodeOptions {
    public final EncodeRequirement requirement;

    private EncodeOptions(EncodeRequirement requirement) {
        this.requirement = requirement;
    }

    /**
     * Unlike Spectrum's own builder, this one has no resize, crop or rotate settings.
     */
    public static final class Builder {
        private final EncodeRequirement requirement;

        public Builder(EncodeRequirement requirement) {
            this.requirement = requirement;
        }

        public EncodeOptions build() {
            return new EncodeOptions(requirement);
        }
    }
}
