/*
 * Lets subclasses react to dialog buttons by overriding click hooks instead of passing listeners.
 * The constructors record the button text ids. showMessage or showMessageResource sets the message
 * and calls buildAndShow, which turns each recorded id into a button wired to its hook and shows
 * the dialog. Title, custom view and setDialogTitle only take effect if they are called before a
 * show method, since showing builds the dialog from the builder's state at that moment.
 */
package app.notes.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builder with a title (when its id is non-zero) that adds only the buttons whose text id is
 * non-zero and routes their clicks to overridable hooks.
 */
public class CustomAlertDialog extends AlertDialog.Builder {

    /**
     * Kept to resolve button and message strings from their resource ids at show time.
     */
    private final Context context;
    /**
     * Null until inflateCustomView runs.
     */
    private View view;
    /**
     * Zero means no button; an id passed as 0 leaves the field at Java's default of 0.
     */
    private int positiveButtonId, negativeButtonId, neutralButtonId;

    public CustomAlertDialog(Context mContext, int titleId, int positiveButtonId, int negativeButtonId) {
        // Passes 0 as the neutral id, so no neutral button is added.
        this(mContext, titleId, positiveButtonId, negativeButtonId, 0);
    }

    public CustomAlertDialog(Context mContext, int titleId, int positiveButtonId, int negativeButtonId, int neutralButtonId) {
        super(mContext);
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        context = mContext;
        // A zero title id leaves the dialog without a title unless setDialogTitle supplies one
        // later.
        if (titleId != 0) {
            setTitle(titleId);
        }

        if (positiveButtonId != 0) {
            this.positiveButtonId = positiveButtonId;
        }

        if (negativeButtonId != 0) {
            this.negativeButtonId = negativeButtonId;
        }
        if (neutralButtonId != 0) {
            this.neutralButtonId = neutralButtonId;
        }

    }

    // region On Positive Negative Neutral Button

    private static final void onPositiveButton(CustomAlertDialog this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onPositiveClick();
    }

    private static final void onNegativeButton(CustomAlertDialog this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        // Only the negative handler dismisses the dialog itself before calling its hook; the
        // positive and neutral handlers just call theirs.
        dialog.dismiss();
        this$0.onNegativeClick();
    }

    private static final void onNeutralButton(CustomAlertDialog this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onNeutralClick();
    }

    // endregion On Positive Negative Neutral Button

    public final View getView() {
        return view;
    }

    // region SHOW Dialog

    public final void showMessageResource(int messageResId) {
        // The message id is resolved through the stored context; an unknown id throws
        // Resources.NotFoundException.
        setMessage(context.getResources().getString(messageResId));
        Log.i("Acme libs", "Create alert dialog from acme libs");
        buildAndShow();
    }

    public final void showMessage(String message) {
        setMessage(message);
        Log.i("Acme libs", "Create alert dialog from acme libs");
        buildAndShow();
    }

    // endregion SHOW Dialog

    // region Negative Neutral

    public void onNegativeClick() {
        // Do nothing code
    }

    public void onNeutralClick() {
        // The default neutral hook only logs an error under the runtime class's simple name.
        Log.e(getClass().getSimpleName(), "neutral button action not set");
    }

    // endregion Negative Neutral

    // region Positive click

    public void onPositiveClick() {
        Log.e("Acme Libs", "Positive button action not set");
    }

    // endregion Positive click

    /**
     * Adds the buttons whose text ids are set and shows the dialog.
     */
    public final void buildAndShow() {

        // Each call sets the buttons again, and show() creates a fresh dialog from the builder, so
        // calling this twice shows two dialogs.
        if (positiveButtonId != 0) {
            this.setPositiveButton(context.getResources().getString(positiveButtonId), (dialog, which) -> onPositiveButton(this, dialog, which));
        }

        if (negativeButtonId != 0) {
            this.setNegativeButton(context.getResources().getString(negativeButtonId), (dialog, which) -> onNegativeButton(this, dialog, which));
        }

        if (neutralButtonId != 0) {
            this.setNeutralButton(context.getResources().getString(neutralButtonId), (dialog, which) -> onNeutralButton(this, dialog, which));
        }

        // Show Dialog
        show();
    }

    public final void setDialogTitle(String title) {
         setTitle(title);
    }

    public final void inflateCustomView(Activity activity, int resId) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        LayoutInflater inflater = activity.getLayoutInflater();
        Intrinsics.checkNotNullExpressionValue(inflater,"activity.layoutInflater");
        // Inflating with a null parent means the layout root's own layout_ parameters are not
        // applied.
        view = inflater.inflate(resId, null);
        setView(view);
    }
}
