package res;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class ArrayRes {
    private ArrayRes() {
    }

    public static final int languageNames = R.array.language_names;
    public static final int languageValues = R.array.language_values;
}
