/*
 * Reads the notebook rows kept by NotebookStore and turns them into BookItem objects with decoded
 * cover bitmaps, and also works out the id for the next book. Each public method opens the store,
 * queries it and closes it again in a finally block, so the store is not left open between calls.
 * getAllBooks puts the books in the order given by a comma-separated list of book names saved in
 * the default shared preferences. Books the list does not name follow, in the order the query
 * returned them.
 */
package app.notebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.preference.PreferenceManager;

import app.backup.BookItem;

import kotlin.Unit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class BookLoader {
    private final Context context;
    /**
     * Log tag, used only when sorting the books fails.
     */
    private final String tag;
    /**
     * One store shared by every call. Each call to open() builds a new helper and database handle,
     * and close() releases them.
     */
    private final NotebookStore store;

    public BookLoader(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.tag = "LoaderBooks";
        this.store = new NotebookStore(context);
        this.context = context;
    }

    /**
     * Takes the id from whichever row queryAll returns last and adds one, prefixed with "a". If
     * that row has _id 7 the result is "a8". An empty table gives "a1".
     */
    public final String nextBookId() {
        long id;
        try {
            this.store.open();
            Cursor cursor = this.store.queryAll();
            if (cursor.getCount() == 0) {
                id = 1;
            } else {
                cursor.moveToLast();
                id = 1 + cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
            return Intrinsics.stringPlus("a", Long.valueOf(id));
        } finally {
            this.store.close();
        }
    }

    /**
     * queryById has already moved the cursor to its first row, so the columns are read at once.
     * This expects a row with bookId to exist. A row whose coverImage is null fails at
     * imageBytes.length, and BitmapFactory returns a null Bitmap for bytes it cannot decode.
     */
    public final BookItem getBook(long bookId) {
        try {
            this.store.open();
            Cursor cursor = this.store.queryById(bookId);
            Intrinsics.checkNotNull(cursor);
            long id = cursor.getLong(cursor.getColumnIndex("_id"));
            String bookTitle = cursor.getString(cursor.getColumnIndex("titleName"));
            String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
            String bookCrDate = cursor.getString(cursor.getColumnIndex("crDate"));
            String bookCrTime = cursor.getString(cursor.getColumnIndex("crTime"));
            byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex("coverImage"));
            Bitmap coverImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            cursor.close();
            // Each check throws if its column came back null, so a BookItem is never built with a
            // missing text field.
            Intrinsics.checkNotNullExpressionValue(bookTitle, "bookTitle");
            Intrinsics.checkNotNullExpressionValue(bookName, "bookName");
            Intrinsics.checkNotNullExpressionValue(bookCrDate, "bookCrDate");
            Intrinsics.checkNotNullExpressionValue(bookCrTime, "bookCrTime");
            return new BookItem(id, coverImage, bookTitle, bookName, bookCrDate, bookCrTime);
        } finally {
            this.store.close();
        }
    }

    public final List<BookItem> getAllBooks() {
        List<String> sortedList;
        List<BookItem> books = new ArrayList<>();
        // Rows in the order queryAll returned them, before the saved order is applied.
        ArrayList<BookItem> unsortedBooks = new ArrayList<>();
        try {
            this.store.open();
            Cursor cursor = this.store.queryAll();
            try {
                // An empty table skips the loop. Otherwise moveToFirst followed by the do-while
                // reads each row exactly once.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        byte[] imageBytes = cursor.getBlob(cursor.getColumnIndex("coverImage"));
                        String bookTitle = cursor.getString(cursor.getColumnIndex("titleName"));
                        String bookName = cursor.getString(cursor.getColumnIndex("bookName"));
                        String bookCrDate = cursor.getString(cursor.getColumnIndex("crDate"));
                        String bookCrTime = cursor.getString(cursor.getColumnIndex("crTime"));
                        Bitmap bookCover = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                        Intrinsics.checkNotNullExpressionValue(bookTitle, "bookTitle");
                        Intrinsics.checkNotNullExpressionValue(bookName, "bookName");
                        Intrinsics.checkNotNullExpressionValue(bookCrDate, "bookCrDate");
                        Intrinsics.checkNotNullExpressionValue(bookCrTime, "bookCrTime");
                        unsortedBooks.add(new BookItem(id, bookCover, bookTitle, bookName, bookCrDate, bookCrTime));
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                // Closes the cursor without hiding the original exception, then rethrows it. This
                // matches Kotlin's use block.
                CloseableKt.closeFinally(cursor, th);
                throw th;
            }
            CloseableKt.closeFinally(cursor, null);
        } finally {
            this.store.close();
        }
        // Saved book order, for example "b,a", or null if it was never stored.
        String sortedBooksName = PreferenceManager.getDefaultSharedPreferences(this.context).getString("sp_sort_books", null);
        boolean hasSortOrder = true;
        if (sortedBooksName != null) {
            // Splits on every comma with no limit: "b,a" gives ["b", "a"], and an empty string
            // gives [""].
            sortedList = StringsKt.split(sortedBooksName, new String[]{","}, false, 0);
        } else {
            sortedList = null;
        }
        // Only a null or empty list falls back to query order. A list of [""] still goes through
        // sorting and matches no book unless a book name is "".
        if (sortedList == null || sortedList.isEmpty()) {
            hasSortOrder = false;
        }
        if (hasSortOrder) {
            try {
                // Never runs; it only lets the IOException handler below compile.
                if (false) {
                    throw new IOException();
                }
                // Books named in the saved order come first, the remaining ones follow.
                for (String name : sortedList) {
                    for (BookItem book : unsortedBooks) {
                        // Names must match exactly, case included. Every book with that name is
                        // added, and a name listed twice adds its books twice.
                        if (Intrinsics.areEqual(name, book.getBookName())) {
                            books.add(book);
                        }
                    }
                }
                // Appends every book not yet placed. With the order "b,a" and books named a, b and
                // c, the result is b, a, c.
                for (BookItem book : unsortedBooks) {
                    if (!books.contains(book)) {
                        books.add(book);
                    }
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                Log.e(this.tag, Intrinsics.stringPlus("Error in sorting books: ", Unit.INSTANCE));
                for (BookItem book : unsortedBooks) {
                    books.add(book);
                }
            }
        } else {
            // No saved order, so the books keep the order the query returned.
            for (BookItem book : unsortedBooks) {
                books.add(book);
            }
        }
        return books;
    }
}
