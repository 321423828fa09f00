/*
 * Binds an options layout whose root is a LinearLayout rather than a ConstraintLayout, so getRoot
 * and the root cast in bind both use LinearLayout. bind requires six children: a button, three
 * check boxes and two labels. It keeps the button and check boxes as fields. The two labels are
 * only required to exist. inflate builds the tree from LayoutIds.optionsLayout and validates it
 * through bind.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class OptionsBinding {
    private final LinearLayout rootView;

    @NonNull
    public final Button button;

    @NonNull
    public final CheckBox firstCheckBox;

    @NonNull
    public final CheckBox secondCheckBox;

    @NonNull
    public final CheckBox thirdCheckBox;

    /**
     * The two label TextViews are accepted but not stored, so callers cannot reach them through
     * the binding.
     */
    private OptionsBinding(@NonNull LinearLayout rootView, @NonNull Button button,
            @NonNull CheckBox firstCheckBox, @NonNull CheckBox secondCheckBox,
            @NonNull CheckBox thirdCheckBox, @NonNull TextView firstLabel,
            @NonNull TextView secondLabel) {
        this.rootView = rootView;
        this.button = button;
        this.firstCheckBox = firstCheckBox;
        this.secondCheckBox = secondCheckBox;
        this.thirdCheckBox = thirdCheckBox;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The lookup order is button, first to third check box, first label, then second label. If
     * several are absent, the message names whichever comes first in that order. For example, if
     * secondCheckBox and secondLabel are both absent, only secondCheckBox is reported.
     */
    @NonNull
    public static OptionsBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        // Each break exits with id set to the id of the null lookup, which the code after the
        // block reports.
        missingId: {
            id = IdRes.optionsButton;
            Button button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = IdRes.optionsFirstCheckBox;
            CheckBox firstCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (firstCheckBox == null) {
                break missingId;
            }

            id = IdRes.optionsSecondCheckBox;
            CheckBox secondCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (secondCheckBox == null) {
                break missingId;
            }

            id = IdRes.optionsThirdCheckBox;
            CheckBox thirdCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (thirdCheckBox == null) {
                break missingId;
            }

            id = IdRes.optionsFirstLabel;
            TextView firstLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (firstLabel == null) {
                break missingId;
            }

            id = IdRes.optionsSecondLabel;
            TextView secondLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            // The root must be a LinearLayout here; a ConstraintLayout root would throw
            // ClassCastException even though all six children were found.
            return new OptionsBinding((LinearLayout) rootView, button, firstCheckBox,
                    secondCheckBox, thirdCheckBox, firstLabel, secondLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static OptionsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, the parent must be non-null, and the root joins it before bind
     * checks the children.
     */
    @NonNull
    public static OptionsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.optionsLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
