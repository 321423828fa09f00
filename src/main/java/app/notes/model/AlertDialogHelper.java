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
        AlertDialog check =new AlertDialog.Builder(activity).create();
        Intrinsics.checkNotNullExpressionValue(check, "Builder(activity).create()");
        ProgressButtonBinding vg= ProgressButtonBinding.inflate(activity.getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(vg,"inflate(activity.layoutInflater)");
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        vg.actionButton.setVisibility(View.INVISIBLE);
        ConstraintLayout constraintLayout=vg.getRoot();
        Intrinsics.checkNotNullExpressionValue(constraintLayout,"dialogBinding.root");
         // The message shows above this custom view.
         check.setView(constraintLayout);
        // Strings are resolved through the base context's resources, not the activity's.
        check.setTitle(activity.getBaseContext().getString(titleId));
        check.setMessage(activity.getBaseContext().getString(messageId));
        return check;

    }

    /**
     * Show alert dialog
     */
    public final void showAlertDialog(AppCompatActivity activity, int titleId, int messageId) {
        Intrinsics.checkNotNullParameter(activity, "activity");

        // No buttons are added; the dialog closes only through back or a touch outside, which
        // default cancelable dialogs allow.
        AlertDialog check=new AlertDialog.Builder(activity).create();
        Intrinsics.checkNotNullExpressionValue(check, "Builder(activity).create()");
        check.setTitle(activity.getBaseContext().getString(titleId));
        check.setMessage(activity.getBaseContext().getString(messageId));
        check.show();

    }

    /**
     * Show alert dialog with message
     */
    public final void showAlertDialogMessage(AppCompatActivity activity, String title, String message) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        // Takes ready strings, so no resource lookup happens here.
        AlertDialog check=new AlertDialog.Builder(activity).create();
        Intrinsics.checkNotNullExpressionValue(check, "Builder(activity).create()");
        check.setTitle(title);
        check.setMessage(message);
        check.show();

    }



}
