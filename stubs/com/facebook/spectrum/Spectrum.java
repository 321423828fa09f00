// Stand-in for Facebook Spectrum's Spectrum (library not runnable on this JVM): encodes a Bitmap
// into a sink with the plugin that handles the requested format, through Bitmap.compress.
package com.facebook.spectrum;

import android.graphics.Bitmap;

import com.facebook.spectrum.logging.SpectrumLogcatLogger;
import com.facebook.spectrum.options.EncodeOptions;
import com.facebook.spectrum.plugins.SpectrumPlugin;

import java.io.IOException;
import java.io.OutputStream;

public final class Spectrum {
    private final SpectrumLogcatLogger logger;
    private final SpectrumPlugin[] plugins;

    private Spectrum(SpectrumLogcatLogger logger, SpectrumPlugin[] plugins) {
        this.logger = logger;
        this.plugins = plugins;
    }

    public static Spectrum make(SpectrumLogcatLogger logger, SpectrumPlugin[] plugins) {
        return new Spectrum(logger, plugins);
    }

    /** Writes bitmap into sink in the options' format and quality; the sink is closed afterwards. */
    public SpectrumResult encode(Bitmap bitmap, EncodedImageSink sink, EncodeOptions options, Object callerContext)
            throws SpectrumException {
        try (OutputStream out = sink.outputStream) {
            if (bitmap == null) {
                throw new SpectrumException("no image to encode (" + callerContext + ")", null);
            }
            for (SpectrumPlugin plugin : plugins) {
                if (plugin.format == options.requirement.format) {
                    boolean done = bitmap.compress(plugin.compressFormat, options.requirement.quality, out);
                    logger.log("encode " + options.requirement.format.identifier + " (" + callerContext + "): " + done);
                    return new SpectrumResult(done);
                }
            }
            throw new SpectrumException("no plugin encodes " + options.requirement.format.identifier, null);
        } catch (IOException e) {
            throw new SpectrumException("could not write the image", e);
        }
    }
}
