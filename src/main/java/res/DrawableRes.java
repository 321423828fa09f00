/*
 * Gathers drawable ids as int constants, each equal to the R.drawable field it names: thirty-five
 * book covers plus a file icon and an image placeholder. A class with the same name in package
 * resource holds other icons, so the import decides which one is meant.
 */
package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class DrawableRes {
    /**
     * Private constructor: the class only holds static constants and is never instantiated.
     */
    private DrawableRes() {
    }

    /**
     * The covers are declared in text order of their names, not by number, so bookCover10 to
     * bookCover19 sit between bookCover1 and bookCover2. Code that needs covers 1 to 35 in numeric
     * order must list them explicitly instead of following this declaration order.
     */
    public static final int bookCover1 = R.drawable.book_cover1;
    public static final int bookCover10 = R.drawable.book_cover10;
    public static final int bookCover11 = R.drawable.book_cover11;
    public static final int bookCover12 = R.drawable.book_cover12;
    public static final int bookCover13 = R.drawable.book_cover13;
    public static final int bookCover14 = R.drawable.book_cover14;
    public static final int bookCover15 = R.drawable.book_cover15;
    public static final int bookCover16 = R.drawable.book_cover16;
    public static final int bookCover17 = R.drawable.book_cover17;
    public static final int bookCover18 = R.drawable.book_cover18;
    public static final int bookCover19 = R.drawable.book_cover19;
    public static final int bookCover2 = R.drawable.book_cover2;
    public static final int bookCover20 = R.drawable.book_cover20;
    public static final int bookCover21 = R.drawable.book_cover21;
    public static final int bookCover22 = R.drawable.book_cover22;
    public static final int bookCover23 = R.drawable.book_cover23;
    public static final int bookCover24 = R.drawable.book_cover24;
    public static final int bookCover25 = R.drawable.book_cover25;
    public static final int bookCover26 = R.drawable.book_cover26;
    public static final int bookCover27 = R.drawable.book_cover27;
    public static final int bookCover28 = R.drawable.book_cover28;
    public static final int bookCover29 = R.drawable.book_cover29;
    public static final int bookCover3 = R.drawable.book_cover3;
    public static final int bookCover30 = R.drawable.book_cover30;
    public static final int bookCover31 = R.drawable.book_cover31;
    public static final int bookCover32 = R.drawable.book_cover32;
    public static final int bookCover33 = R.drawable.book_cover33;
    public static final int bookCover34 = R.drawable.book_cover34;
    public static final int bookCover35 = R.drawable.book_cover35;
    public static final int bookCover4 = R.drawable.book_cover4;
    public static final int bookCover5 = R.drawable.book_cover5;
    public static final int bookCover6 = R.drawable.book_cover6;
    public static final int bookCover7 = R.drawable.book_cover7;
    public static final int bookCover8 = R.drawable.book_cover8;
    public static final int bookCover9 = R.drawable.book_cover9;
    /**
     * These two keep the resources' snake_case names, unlike the camelCase cover fields above.
     */
    public static final int ic_file = R.drawable.ic_file;
    public static final int image_placeholder = R.drawable.image_placeholder;
}
