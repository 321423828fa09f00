/*
 * Binds a settings layout under a ConstraintLayout root by requiring fourteen children: three
 * buttons, two check boxes, seven section headers, a title and a summary. It keeps six of them as
 * fields, namely the buttons, the first check box, the title and the summary. The second check box
 * and all seven headers only have to exist. inflate builds the tree from LayoutIds.settingsLayout
 * and runs bind on it, so an incomplete layout fails at once with a NullPointerException naming
 * the first absent id.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class SettingsBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final Button firstButton;

    @NonNull
    public final Button secondButton;

    @NonNull
    public final Button thirdButton;

    /**
     * Filled from IdRes.settingsEnabledCheckBox, the first of the two check boxes bind looks up;
     * the second is not kept.
     */
    @NonNull
    public final CheckBox enabledCheckBox;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView summaryText;

    /**
     * Receives all fourteen found views but stores only six plus the root. secondCheckBox and
     * sectionHeader1 through sectionHeader7 exist here only as constructor arguments.
     */
    private SettingsBinding(
            @NonNull ConstraintLayout rootView, @NonNull Button firstButton,
            @NonNull Button secondButton, @NonNull Button thirdButton,
            @NonNull CheckBox enabledCheckBox, @NonNull CheckBox secondCheckBox,
            @NonNull TextView sectionHeader1, @NonNull TextView sectionHeader2,
            @NonNull TextView sectionHeader3, @NonNull TextView sectionHeader4,
            @NonNull TextView sectionHeader5, @NonNull TextView sectionHeader6,
            @NonNull TextView sectionHeader7, @NonNull TextView titleText,
            @NonNull TextView summaryText) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.enabledCheckBox = enabledCheckBox;
        this.titleText = titleText;
        this.summaryText = summaryText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run in the order buttons, check boxes, headers 1 to 7, title, then summary, and the
     * first null stops the search. For example, if sectionHeader5 and settingsSummary are both
     * absent, the message names sectionHeader5 and the summary is never queried.
     */
    @NonNull
    public static SettingsBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        // id always holds the id of the most recent lookup, so a break hands the failing id to the
        // message code after this block.
        missingId: {
            id = IdRes.settingsFirstButton;
            Button firstButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = IdRes.settingsSecondButton;
            Button secondButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = IdRes.settingsThirdButton;
            Button thirdButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (thirdButton == null) {
                break missingId;
            }

            id = IdRes.settingsEnabledCheckBox;
            CheckBox enabledCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (enabledCheckBox == null) {
                break missingId;
            }

            id = IdRes.settingsSecondCheckBox;
            CheckBox secondCheckBox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
            if (secondCheckBox == null) {
                break missingId;
            }

            // IdRes.sectionHeader1 is the same id that the note-editing binding requires, so both
            // layouts must define a view with it.
            id = IdRes.sectionHeader1;
            TextView sectionHeader1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionHeader1 == null) {
                break missingId;
            }

            id = IdRes.sectionHeader2;
            TextView sectionHeader2 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionHeader2 == null) {
                break missingId;
            }

            id = IdRes.sectionHeader3;
            TextView sectionHeader3 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionHeader3 == null) {
                break missingId;
            }

            id = IdRes.sectionHeader4;
            TextView sectionHeader4 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionHeader4 == null) {
                break missingId;
            }

            id = IdRes.sectionHeader5;
            TextView sectionHeader5 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionHeader5 == null) {
                break missingId;
            }

            id = IdRes.sectionHeader6;
            TextView sectionHeader6 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionHeader6 == null) {
                break missingId;
            }

            id = IdRes.sectionHeader7;
            TextView sectionHeader7 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionHeader7 == null) {
                break missingId;
            }

            id = IdRes.settingsTitle;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = IdRes.settingsSummary;
            TextView summaryText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (summaryText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast; otherwise ClassCastException
            // follows even after all fourteen children were found.
            return new SettingsBinding((ConstraintLayout) rootView, firstButton, secondButton,
                    thirdButton, enabledCheckBox, secondCheckBox, sectionHeader1, sectionHeader2,
                    sectionHeader3, sectionHeader4, sectionHeader5, sectionHeader6, sectionHeader7,
                    titleText, summaryText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A true attachToParent needs a non-null parent. The root is added before bind checks its
     * children.
     */
    @NonNull
    public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.settingsLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
