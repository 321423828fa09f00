/*
 * Gathers app-wide helpers. It copies bytes between a content Uri and a file path through the
 * content resolver, and resolves per-type folders under the app's external files directory. It
 * also draws a view into a bitmap, formats timestamps for names and finds a display name for a
 * Uri. Finally, it launches store, share and upgrade screens. The constructor fixes the store link
 * prefixes that rateApp reads and the log tag that both copy methods use. The copy methods report
 * failure as false and log it instead of throwing I/O errors, and the folder getters return null
 * when external storage is unavailable.
 */
package app.notes.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.evnedor.notebook.ActivityFreeVsPro;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import res.StringRes;

public final class AppHelper {
    private final String logTag;
    /**
     * Each store prefix ends where rateApp appends the package name; the scheme forms open a store
     * app and the web forms are the fallback.
     */
    private final String marketUrl;
    private final String playStoreUrl;
    private final String amazonUrl;
    private final String amazonWebUrl;
    private final String samsungWebUrl;
    private final String samsungUrl;

    public AppHelper() {
        this.logTag = "FunctionShared";
        this.marketUrl = "market://details?id=";
        this.playStoreUrl = "https://play.google.com/store/apps/details?id=";

        this.samsungUrl = "samsungapps://ProductDetail/";
        this.samsungWebUrl = "https://www.samsungapps.com/appquery/appDetail.as?appId=";
        this.amazonUrl = "amzn://apps/android?p=";
        this.amazonWebUrl = "https://www.amazon.com/gp/mas/dl/android?p=";
    }

    public final boolean copyFileToUri(Context ctx, Uri uri, String tmpFile) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(tmpFile, "tmpFile");
        // Stays false unless every step inside the try completes.
        boolean successful = false;
        // The output stream is opened before the temp file, so a missing tmpFile raises
        // FileNotFoundException, an IOException, and the method returns false.
        try (OutputStream out = ctx.getContentResolver().openOutputStream(uri);
             FileInputStream in = new FileInputStream(new File(tmpFile))) {
            Intrinsics.checkNotNull(out);
            Intrinsics.checkNotNullExpressionValue(out, "ctx.contentResolver.openOutputStream(uri)!!");
            // copyTo moves data in 8192-byte chunks until end of input; the byte count it returns
            // is dropped.
            ByteStreamsKt.copyTo(in, out, 8192);
            // Closing flushes the document; true is reached only after the whole copy is written
            // and closed.
            out.close();
            successful = true;
        } catch (IOException e) {
            Log.e(logTag, Intrinsics.stringPlus("Error IOException writeInFile : ", e));
        }
        return successful;
    }

    public final boolean copyUriToFile(Context c, String uriString, String destFile) {
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(uriString, "srcUriString");
        Intrinsics.checkNotNullParameter(destFile, "destPath");
        boolean successful = false;
        // FileNotFoundException, for example when destFile's parent directory is missing,
        // makes this return false. Both streams are closed on every path.
        try (InputStream in = c.getContentResolver().openInputStream(Uri.parse(uriString));
             FileOutputStream out = new FileOutputStream(new File(destFile))) {
            Intrinsics.checkNotNull(in);
            Intrinsics.checkNotNullExpressionValue(in, "c.contentResolver.openIn\u2026ri.parse(srcUriString))!!");
            ByteStreamsKt.copyTo(in, out, 8192);
            // Closing here lets a failing close land in the catch before success is set; the try's
            // own second close is ignored by a file stream.
            out.close();
            successful = true;
        } catch (IOException e) {
            Log.e(logTag, Intrinsics.stringPlus("Error IOException copySAFToFile : ", e));
        }
        return successful;
    }

    public final void deleteTempPdf(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // When external storage is unavailable the getter returns null and the null check throws
        // NullPointerException instead of deleting anything.
        String tempPdfPath = getTempPdfDirectory(context);
        Intrinsics.checkNotNull(tempPdfPath);
        File tempPdfDir = new File(tempPdfPath);
        if (tempPdfDir.exists()) {
            // Removes the folder together with all its files; the boolean result is dropped, so a
            // partial delete is not reported.
            FilesKt.deleteRecursively(tempPdfDir);
        }
    }

    public final String getPdfDirectory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // getExternalFilesDir creates the folder when needed and returns null when shared storage
        // is not mounted; the getters below follow the same pattern, each with its own subfolder.
        File file = context.getExternalFilesDir("/pdf");
        return file == null ? null : file.getPath();
    }

    public final String getPhotoDirectory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = context.getExternalFilesDir("/photo");
        return file == null ? null : file.getPath();
    }

    public final String getPngDirectory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = context.getExternalFilesDir("/png");
        return file == null ? null : file.getPath();
    }

    public final String getTxtDirectory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = context.getExternalFilesDir("/txt");
        return file == null ? null : file.getPath();
    }

    public final String getTempDirectory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = context.getExternalFilesDir("/temp");
        return file == null ? null : file.getPath();
    }

    public final String getTempPdfDirectory(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = context.getExternalFilesDir("/tempPdf");
        return file == null ? null : file.getPath();
    }

    /**
     * Draws the view into a new bitmap (convert view to bitmap image).
     */
    public final Bitmap captureViewBitmap(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Both sizes must be above zero or createBitmap throws IllegalArgumentException, so the
        // view must already be laid out. ARGB_8888 uses 4 bytes per pixel, so a 1080 x 1920 view
        // needs about 8.3 MB.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c =  new Canvas(b);
        // draw renders the view and its children into the canvas right away, in the state they are
        // in now.
        view.draw(c);
        return b;
    }

    /**
     * used to get file name with prefix and current timestamp
     */
    public final CharSequence buildTimestampedName(String prefix) {
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        // Gives prefix + "_" + "yyyy_MM_dd HH_mm_ss" with a 24-hour clock; the result contains a
        // space.
        return prefix+ "_"+DateFormat.format("yyyy_MM_dd HH_mm_ss",new java.util.Date());
    }

    /**
     * used to get current timestamp
     */
    public final CharSequence getCurrentTimestamp() {
        // Uses hyphens inside the date and time and one underscore between them, giving a
        // 19-character string with no space.
        return DateFormat.format("yyyy-MM-dd_HH-mm-ss",new java.util.Date());
    }

    /**
     * Returns the display name of a content uri, else the last segment of the uri path.
     */
    public final String getFileNameFromUri(Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        String result = null;
        // Only content uris are queried; file and other schemes go straight to the path fallback.
        if (uri.getScheme() != null && Intrinsics.areEqual(uri.getScheme(), "content")) {
                // A null projection asks the provider for all of its columns.
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex("_display_name");
                    result = cursor.getString(columnIndex);
                } else {
                     result = null;
                }
            } catch (Throwable e) {
                // closeFinally closes the cursor, adds any close failure to the original exception
                // as suppressed, and the original is rethrown.
                CloseableKt.closeFinally(cursor, e);
                throw e;
            }
            CloseableKt.closeFinally(cursor, null);
        }
        // Reached when the uri is not content, or the cursor is null or empty, or the name column
        // holds null.
        if (result == null) {
            result = uri.getPath();
            String str = result;
            // Example: path "/docs/a.txt" has its last '/' at index 5, so the result becomes
            // "a.txt". A path without '/' gives -1 and is kept whole, and a null path leaves the
            // result null.
            int cut = str != null ? StringsKt.lastIndexOf(str, '/', StringsKt.getLastIndex(str), false) : 0;
            if (str != null && cut != -1) {
                result = str.substring(cut + 1);
            }
        }
        return result;
    }

    public final CharSequence getCurrentDateString() {
        // Gives year, month and day separated by slashes with zero-padded month and day, 10
        // characters long.
        return DateFormat.format("yyyy/MM/dd",new java.util.Date());
    }

    public final void openDeveloperPage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = null;
        if (Intrinsics.areEqual("Play", "Play")) {
            intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer&hl=en"));
            // setPackage limits the view intent to the Play Store app; if that app is absent,
            // startActivity throws ActivityNotFoundException, which this method does not catch.
            intent.setPackage("com.android.vending");
        } else if (Intrinsics.areEqual("Play", "Amazon")) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.acme.example/"));
            // FLAG_ACTIVITY_NEW_TASK is needed when starting from a non-activity
            // context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (Intrinsics.areEqual("Play", "Samsung")) {
            intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.acme.example/"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            return;
        }

        context.startActivity(intent);
    }

    /**
     * Opens the store page of the package, falling back to the store's web page.
     */
    public final void rateApp(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        String storeLink = this.marketUrl;

        String webLink = playStoreUrl;
        // Compares the constant store name "Play", so neither branch matches and the Play prefixes
        // assigned above are kept.
        if (Intrinsics.areEqual("Play", "Samsung")) {
            storeLink = samsungUrl;
            webLink = samsungWebUrl;
        } else if (Intrinsics.areEqual("Play", "Amazon")) {
            storeLink = amazonUrl;
            webLink = amazonWebUrl;
        }
        try {
            // Example: for package "com.example.app" the uri is the store scheme prefix followed
            // by "com.example.app". When no app handles that scheme, startActivity throws
            // ActivityNotFoundException and the web link is tried instead.
            Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse(storeLink + packageName));
            marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // If no browser handles the web link either, this second call throws out of the
            // method.
            Intent playIntent = new Intent("android.intent.action.VIEW", Uri.parse(webLink + packageName));
            playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playIntent);
        }
    }

    public final void shareApp(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // The subject and the chooser title both use shareTitle, and the text is the store web
        // link ending in the package name.
        intent.putExtra("android.intent.extra.SUBJECT", context.getString(StringRes.shareTitle));
        intent.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + packageName);
        // createChooser asks the user to pick a target every time, even when a default app is set
        // for text/plain.
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(StringRes.shareTitle)));
    }

    public final void openFreeVersionActivity(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // No NEW_TASK flag is set here, so the context is expected to be an Activity.
        Intent intent = new Intent(context, ActivityFreeVsPro.class);
        context.startActivity(intent);
    }

}
