/*
 * Binds a statistics layout under a ConstraintLayout root by requiring nine children: a button, an
 * ImageView and seven TextViews. It keeps the button, the image and four of the TextViews as
 * fields. The header, caption and footer TextViews must exist but are not kept. inflate builds the
 * tree from LayoutIds.statsLayout and validates it through bind.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class StatsBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final Button actionButton;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final TextView detailText;

    /**
     * headerText, captionText and footerText are received but not assigned, so they cannot be
     * reached through the binding.
     */
    private StatsBinding(
            @NonNull ConstraintLayout rootView, @NonNull Button actionButton, 
            @NonNull ImageView iconImage, @NonNull TextView headerText, @NonNull TextView captionText, 
            @NonNull TextView footerText, @NonNull TextView subtitleText, @NonNull TextView titleText, 
            @NonNull TextView valueText, @NonNull TextView detailText) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.iconImage = iconImage;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
        this.valueText = valueText;
        this.detailText = detailText;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups run from the action button and icon through header, caption, footer, subtitle,
     * title, value and detail text. The first null stops the search. For example, if both
     * statsFooterText and statsDetailText are absent, the exception names statsFooterText.
     */
    @NonNull
    public static StatsBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        // A break leaves this block with id set to the failing lookup's id, which the code below
        // turns into a resource name.
        missingId: {
            id = IdRes.statsActionButton;
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = IdRes.statsIconImage;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = IdRes.statsHeaderText;
            TextView headerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = IdRes.statsCaptionText;
            TextView captionText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            id = IdRes.statsFooterText;
            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            id = IdRes.statsSubtitleText;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = IdRes.statsTitleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = IdRes.statsValueText;
            TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = IdRes.statsDetailText;
            TextView detailText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; another root class throws ClassCastException
            // after all nine children were found.
            return new StatsBinding((ConstraintLayout) rootView, actionButton, iconImage,
                    headerText, captionText, footerText, subtitleText, titleText, valueText,
                    detailText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static StatsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent supplies layout parameters during inflation and is added to only when
     * attachToParent is true, which requires it to be non-null. The add happens before bind runs.
     */
    @NonNull
    public static StatsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.statsLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
