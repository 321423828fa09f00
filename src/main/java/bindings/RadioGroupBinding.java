/*
 * Binds a layout of seven RadioButtons and a RadioGroup under a ConstraintLayout root. All eight
 * must be found, but only the RadioGroup is kept as a field. Callers reach the individual buttons
 * only through the group or their own lookups. inflate builds the tree from
 * LayoutIds.radioGroupLayout and passes it to bind.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class RadioGroupBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final RadioGroup optionGroup;

    /**
     * Takes the seven radio buttons so that bind can build the object only after they were all
     * found, but keeps none of them; the group is the only child field.
     */
    private RadioGroupBinding(
            @NonNull ConstraintLayout rootView, @NonNull RadioButton optionButton1,
            @NonNull RadioButton optionButton2, @NonNull RadioButton optionButton3,
            @NonNull RadioButton optionButton4, @NonNull RadioButton optionButton5,
            @NonNull RadioButton optionButton6, @NonNull RadioButton optionButton7,
            @NonNull RadioGroup optionGroup) {
        this.rootView = rootView;
        this.optionGroup = optionGroup;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The seven buttons are checked before the group, so an absent group is reported only when
     * every button was found. For example, if optionButton3 and the group are both absent, the
     * message names optionButton3. The buttons are looked up from the root directly, not from
     * inside the group.
     */
    @NonNull
    public static RadioGroupBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        // Each break carries out the id that was just looked up, and the code after the block
        // turns it into a resource name.
        missingId: {
            id = IdRes.optionButton1;
            RadioButton optionButton1 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (optionButton1 == null) {
                break missingId;
            }

            id = IdRes.optionButton2;
            RadioButton optionButton2 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (optionButton2 == null) {
                break missingId;
            }

            id = IdRes.optionButton3;
            RadioButton optionButton3 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (optionButton3 == null) {
                break missingId;
            }

            id = IdRes.optionButton4;
            RadioButton optionButton4 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (optionButton4 == null) {
                break missingId;
            }

            id = IdRes.optionButton5;
            RadioButton optionButton5 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (optionButton5 == null) {
                break missingId;
            }

            id = IdRes.optionButton6;
            RadioButton optionButton6 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (optionButton6 == null) {
                break missingId;
            }

            id = IdRes.optionButton7;
            RadioButton optionButton7 = (RadioButton) ViewBindings.findChildViewById(rootView, id);
            if (optionButton7 == null) {
                break missingId;
            }

            id = IdRes.optionGroup;
            RadioGroup optionGroup = (RadioGroup) ViewBindings.findChildViewById(rootView, id);
            if (optionGroup == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; another root class throws
            // ClassCastException after all eight lookups succeed.
            return new RadioGroupBinding((ConstraintLayout) rootView, optionButton1, optionButton2,
                    optionButton3, optionButton4, optionButton5, optionButton6, optionButton7,
                    optionGroup);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used for layout parameters during inflation and is added to only when
     * attachToParent is true, which needs a non-null parent.
     */
    @NonNull
    public static RadioGroupBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.radioGroupLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
