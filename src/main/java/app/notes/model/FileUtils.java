/*
 * Groups helpers used by the notes screens: restarting an activity, making a folder and deriving a
 * page number from a book id. It also formats the current date and time and reads or writes whole
 * text documents through the content resolver. Reading decodes UTF-8 and passes I/O errors to the
 * caller unchecked through rethrow, while writing catches them and shows a toast. No state is kept
 * between calls.
 */
package app.notes.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import res.StringRes;

public final class FileUtils {
    public final void restartActivity(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intent intent = activity.getIntent();
        // The intent is read before finishing, so the new instance receives the same action and
        // extras.
        activity.finish();
        activity.startActivity(intent);
    }

    public final void createDirectory(File filePath) {
       Intrinsics.checkNotNullParameter(filePath, "filePath");
        // mkdirs also returns false when the folder already exists, so an existing folder is
        // logged as an error too.
        if (!filePath.mkdirs()) {
            Log.e("", "Error when creating Directory...");
        }
    }

    /**
     * Strips "a" or "na" from the book id and appends the page count to it.
     */
    public final int parsePageNumber(String bookId,long numberOfPage) {
        Intrinsics.checkNotNullParameter(bookId, "bookId");
        Log.i("b",bookId);
        String bookId_processed = "";
        // Example: "a12" with 5 pages becomes "12", then "125", and the method returns 125. For
        // "na3" with 2 pages, the second replace starts from the original id and gives "3", so the
        // result is 32. An id with no "a" leaves the prefix empty and only the page count is
        // parsed.
        if (StringsKt.contains(bookId, "a", false)) {
            bookId_processed = StringsKt.replace(bookId, "a", "", false);
        }
        if (StringsKt.contains(bookId, "na", false)) {
            bookId_processed = StringsKt.replace(bookId, "na", "", false);
        }

        // A remainder that is not all digits, or a value above Integer.MAX_VALUE, makes parseInt
        // throw NumberFormatException.
        return Integer.parseInt((bookId_processed + numberOfPage));
    }

    public final String getCurrentDate() {
        // Nine E's request the full weekday name, and the US locale keeps names in English. The
        // pattern puts no space after the comma and leaves the day unpadded.
        SimpleDateFormat formatter = new SimpleDateFormat("EEEEEEEEE,d MMM yyyy", Locale.US);
        String retVal = formatter.format(new Date());
        Intrinsics.checkNotNullExpressionValue(retVal,"formatter.format(Date())");
        return retVal;
    }

    public final String getCurrentTime(Context context) {
        // getTimeFormat follows the device's 12- or 24-hour setting and its locale.
        String retVal = DateFormat.getTimeFormat(context).format(new Date());
        Intrinsics.checkNotNullExpressionValue(retVal,"getTimeFormat(context).format(Date())");
        return retVal;
    }

    public final String getTimestampForFileName() {
        // The English locale keeps ASCII digits whatever the device locale, and dots stand in for
        // colons, which some file systems reject in names.
        SimpleDateFormat fileName = new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss", Locale.ENGLISH);
        String retVal = fileName.format(new Date());
        Intrinsics.checkNotNullExpressionValue(retVal,"fileName.format(Date())");
        return retVal;
    }

    /**
     * Used to read the string from textFile
     */
    public final String readTextFromUri(Context context, Uri pathUri) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(pathUri, "uri");
            // openInputStream throws FileNotFoundException when the uri cannot be opened; the
            // outer catch hands it on.
            InputStream inputStream = context.getContentResolver().openInputStream(pathUri);
            String text = null;
            if (inputStream != null) {
                BufferedInputStream bufferedStream;
                // An already buffered stream is reused rather than wrapped a second time.
                if (inputStream instanceof BufferedInputStream) {
                    bufferedStream = (BufferedInputStream) inputStream;
                } else {
                    bufferedStream = new BufferedInputStream(inputStream, 8192);
                }
                try {
                    // The whole document is read into one array, so its size is bounded by
                    // available heap.
                    byte[] bytes = ByteStreamsKt.readBytes(bufferedStream);
                    text = new String(bytes, Charsets.UTF_8);
                } catch (Throwable e) {
                    CloseableKt.closeFinally(bufferedStream, e);
                    throw e;
                }
                CloseableKt.closeFinally(bufferedStream, null);
            }
            // Null when the resolver returned no stream.
            return text;
        } catch (IOException e) {
            // rethrow always throws, and writing throw in front lets the compiler treat this
            // branch as ending.
            throw rethrow(e);
        }
    }

    /**
     * Used to write the content to the textFile
     */
    public final void writeTextToUri(Activity activity, Uri pathUri, String content) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        try {
            // Throws NullPointerException for a null uri; I/O errors below are printed and shown
            // to the user.
            Intrinsics.checkNotNull(pathUri);
            OutputStream outputStream = activity.getContentResolver().openOutputStream( pathUri);
            if (outputStream != null) {
                // Uses the platform default charset, which is UTF-8 on Android. The writer closes
                // the stream also when a write fails.
                try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream))) {
                    bw.write(content);
                    bw.flush();
                }
            }
        } catch (IOException ioException) {
            // Also a document that cannot be opened (FileNotFoundException).
            ioException.printStackTrace();
            // The toast shows the export_error string for any IOException caught above.
            Toast.makeText(activity, StringRes.export_error, Toast.LENGTH_LONG).show();
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, and the erased cast does nothing at
        // runtime, so the original exception propagates unchanged.
        throw (T) thrown;
    }
}
