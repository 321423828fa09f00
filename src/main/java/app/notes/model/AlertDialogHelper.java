/*
 * Builds androidx alert dialogs for an activity. One method returns an unshown dialog whose
 * content view is a progress-button layout with its button hidden. The other two show a
 * title-and-message dialog at once, either from string resource ids or from ready strings. Each
 * call makes a new dialog and keeps no state, so the caller owns any dialog that is returned.
 */
package app.notes.model;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import bindings.ProgressButtonBinding;

import kotlin.jvm.internal.Intrinsics;

import androidx.appcompat.app.AppCompatActivity;

public final class AlertDialogHelper  {

    /**
     * Creates a dialog with the inflated binding layout as its view, the action button hidden
     */
    public final AlertDialog createDialogWithLayout(AppCompatActivity activity, int titleId, int  messageId) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AlertDialog dialog =new AlertDialog.Builder(activity).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(activity).create()");
        // The binding is inflated without a parent and then becomes the dialog's view.
        ProgressButtonBinding dialogBinding= ProgressButtonBinding.inflate(activity.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(dialogBinding,"inflate(activity.layoutInflater)");
        // INVISIBLE hides the button but keeps its space in the constraint layout, unlike GONE, so
        // views constrained to it keep their place.
        dialogBinding.actionButton.setVisibility(View.INVISIBLE);
        ConstraintLayout constraintLayout=dialogBinding.getRoot();
        Intrinsics.checkNotNullExpressionValue(constraintLayout,"dialogBinding.root");
         dialog.setView(constraintLayout);
        dialog.setTitle(activity.getBaseContext().getString(titleId));
        dialog.setMessage(activity.getBaseContext().getString(messageId));
        // The dialog is returned unshown; the caller must call show() and later dismiss it.
        return dialog;

    }

    /**
     * Show alert dialog
     */
    public final void showAlertDialog(AppCompatActivity activity, int titleId, int messageId) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        // No buttons are added, so this dialog closes only through back or a touch outside it,
        // which an AlertDialog allows by default.
        AlertDialog dialog=new AlertDialog.Builder(activity).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(activity).create()");
        dialog.setTitle(activity.getBaseContext().getString(titleId));
        dialog.setMessage(activity.getBaseContext().getString(messageId));
        dialog.show();

    }

    /**
     * Show alert dialog with message
     */
    public final void showAlertDialogMessage(AppCompatActivity activity, String title, String message) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        AlertDialog dialog=new AlertDialog.Builder(activity).create();
        Intrinsics.checkNotNullExpressionValue(dialog, "Builder(activity).create()");
        // Title and message are shown as given, with no resource lookup.
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.show();

    }



}
