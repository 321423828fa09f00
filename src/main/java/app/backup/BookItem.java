/*
 * Immutable record of one book for display, holding its id, cover bitmap, title, name, and
 * creation date and time as strings. All values are set once in the constructor and read through
 * getters.
 */
package app.backup;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class BookItem {
    private final String bookCrDate;
    private final String bookCrTime;
    private final String bookName;
    private final String bookTitle;
    private final Bitmap cover;
    private final long bookId;


    public final Bitmap getCover() {
        return cover;
    }

    /**
     * The four strings are rejected when null, but cover is never checked and may be null. Callers
     * of getCover must handle that case.
     */
    public BookItem(long bookId, Bitmap cover, String bookTitle, String bookName, String bookCrDate, String bookCrTime) {

        Intrinsics.checkNotNullParameter(bookTitle, "bookTitle");
        Intrinsics.checkNotNullParameter(bookName, "bookName");
        Intrinsics.checkNotNullParameter(bookCrDate, "bookCrDate");
        Intrinsics.checkNotNullParameter(bookCrTime, "bookCrTime");
        this.bookId = bookId;
        this.cover = cover;
        this.bookTitle = bookTitle;
        this.bookName = bookName;
        this.bookCrDate = bookCrDate;
        this.bookCrTime = bookCrTime;
    }

    public final String getBookCrDate() {
        return bookCrDate;
    }

    public final String getBookCrTime() {
        return bookCrTime;
    }

    public final String getBookName() {
        return bookName;
    }

    public final String getBookTitle() {
        return bookTitle;
    }

    public final long getBookId() {
        return bookId;
    }
}
