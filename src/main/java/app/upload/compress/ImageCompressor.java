/*
 * Compresses an image into a lossy JPEG file at quality 60 inside a given directory and returns
 * the new file's path, or an empty string on failure. compressImage forwards to compressFile,
 * which decodes the source into a Bitmap, works out a display file name, prefixes it with a
 * timestamp and hands the bitmap to the Spectrum instance the caller passes. A shared Spectrum is
 * built once in the static initializer and exposed through getSpectrum, and the log tag comes
 * lazily from CompressTagProvider.
 */
package app.upload.compress;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Log;

import com.facebook.spectrum.Spectrum;
import com.facebook.spectrum.SpectrumException;
import com.facebook.spectrum.image.EncodedImageFormat;
import com.facebook.spectrum.options.EncodeOptions;
import com.facebook.spectrum.requirements.EncodeRequirement;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

import app.notes.model.FileUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

final public class ImageCompressor {
    private static final Lazy tagLazy = LazyKt.lazy(CompressTagProvider.instance);
    private static final Spectrum spectrum;

    public static final String compressImage(
            Context context, String imagePath, String outputDir, Spectrum spectrumInstance) {
        return ImageCompressor.compressFile(context, imagePath, outputDir, spectrumInstance);
    }

    private static final String getTag() {
        return (String) tagLazy.getValue();
    }

    public static final String getLogTag() {
        return getTag();
    }

    static {
        // Logs Spectrum activity to logcat at INFO level and loads the default plugins;
        // checkNotNull makes class initialization fail rather than store null.
        Spectrum instance = Spectrum.make(new com.facebook.spectrum.logging.SpectrumLogcatLogger(Log.INFO), com.facebook.spectrum.DefaultPlugins.get());
        Intrinsics.checkNotNull(instance);
        spectrum = instance;
    }

    public static final Spectrum getSpectrum() {
        return spectrum;
    }

    /**
     * Keeps only the last path segment, so "a/b/c.jpg" becomes "c.jpg"; null passes through
     * unchanged.
     */
    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    private static final String compressFile(
            Context context, String imagePath, String outputDir, Spectrum spectrumInstance) {
        try {
            // One fixed requirement for every call: JPEG output, quality 60, lossy mode.
            EncodeOptions options =
                    new EncodeOptions.Builder(
                                    new EncodeRequirement(
                                            EncodedImageFormat.JPEG,
                                            60,
                                            EncodeRequirement.Mode.LOSSY))
                            .build();
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // Fallback name, for example "/sdcard/DCIM/cat.png" gives "cat.png".
            String fileName = FilenameUtils.getBaseName(imagePath) + "." + FilenameUtils.getExtension(imagePath);
            // On KitKat and later the path is parsed as a URI, and the bitmap is decoded again
            // from the content resolver stream, replacing the file decode above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Uri uri = Uri.parse(imagePath);
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream);
                Intrinsics.checkNotNull(inputStream);
                inputStream.close();
                // Use the display name reported by the content provider as the file name
                try (Cursor cursor =
                        uri == null
                                ? null
                                : context.getContentResolver().query(uri, null, null, null, null)) {
                    Intrinsics.checkNotNull(cursor);
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // With no row or no display-name column the fallback name stays.
                    if (cursor.moveToFirst() && nameIndex >= 0) {
                        // Provider display names are cut to their last segment so they cannot add
                        // directories to the output path.
                        fileName = baseName(cursor.getString(nameIndex));
                    }
                }
            }
            FileUtils fileUtils = new FileUtils();
            // The timestamp prefix gives each output a name like "<timestamp>_cat.png" inside
            // outputDir.
            String idName = fileUtils.getTimestampForFileName() + "_" + fileName;
            String compressedImageFilePath = "" + outputDir + File.separator + idName;
            // The string is the call-site identifier passed with this request, and only a
            // successful encode result returns the path.
            if (spectrumInstance.encode(bitmap, com.facebook.spectrum.EncodedImageSink.from(compressedImageFilePath), options, "upload_flow_call_site_identifier").isSuccessful()) {
                return compressedImageFilePath;
            }
            return "";
        } catch (IOException e) {
            // Errors are logged under the compressor tag and reported as an empty string, the same
            // as an unsuccessful encode.
            Log.e(ImageCompressor.getLogTag(), Intrinsics.stringPlus("Error IOException compress : ", e));
            return "";
        } catch (SpectrumException e) {
            Log.e(ImageCompressor.getLogTag(), Intrinsics.stringPlus("Error SpectrumException compress : ", e));
            return "";
        }
    }
}
