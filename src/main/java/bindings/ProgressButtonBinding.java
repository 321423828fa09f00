/*
 * Binds a layout pairing a button with a ProgressBar under a ConstraintLayout root. bind requires
 * both children but keeps only the button. inflate builds the tree from
 * LayoutIds.progressButtonLayout and passes it to bind.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class ProgressButtonBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final Button actionButton;

    /**
     * The ProgressBar is taken as an argument and then discarded, so only its presence is
     * enforced.
     */
    private ProgressButtonBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton,
            @NonNull ProgressBar progressBar) {
        this.rootView = rootView;
        this.actionButton = actionButton;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The button is checked before the progress bar, so a layout lacking both reports
     * IdRes.progressActionButton. Since the progress bar is not stored, a layout without it still
     * fails here.
     */
    @NonNull
    public static ProgressButtonBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = IdRes.progressActionButton;
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = IdRes.progressBar;
            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            return new ProgressButtonBinding((ConstraintLayout) rootView, actionButton,
                    progressBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static ProgressButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is attached to the parent, when requested, before bind validates it. A true flag
     * with a null parent throws NullPointerException at addView.
     */
    @NonNull
    public static ProgressButtonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.progressButtonLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
