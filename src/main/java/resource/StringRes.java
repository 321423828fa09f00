/*
 * Gives the string resource ids of the app's generated R class under the names this code uses, so
 * titles, button labels and the save, capture, clear and exit messages are looked up through one
 * holder. Each field copies the matching R.string id, and the private constructor stops instances.
 */
package resource;

import com.evnedor.notebook.R;

/** Resource ids of com.evnedor.notebook.R under the names this code uses. */
public final class StringRes {
    private StringRes() {
    }

    public static final int captureFailedMessage = R.string.captureFailedMessage;
    public static final int clearMessage = R.string.clearMessage;
    public static final int exitMessage = R.string.exitMessage;
    public static final int exitNegativeLabel = R.string.exitNegativeLabel;
    public static final int exitPositiveLabel = R.string.exitPositiveLabel;
    public static final int negativeLabel = R.string.negativeLabel;
    public static final int positiveLabel = R.string.positiveLabel;
    public static final int saveFailedMessage = R.string.saveFailedMessage;
    public static final int savedMessage = R.string.savedMessage;
    public static final int savingTitle = R.string.savingTitle;
}
