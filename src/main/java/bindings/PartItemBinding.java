/*
 * Wraps the four views of one recycle bin row as typed, final fields so callers reach them without
 * repeated lookups. An instance can only come from bind, which looks each view up under the given
 * root and fails at once if any of them is absent, so a built binding never holds a null view.
 */
package bindings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.evnedor.notebook.R;

/**
 * Binding for one recycle bin row (layout part_item): a thumbnail, the title and text, and the
 * selection check box.
 */
public final class PartItemBinding {
    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView contentText;

    @NonNull
    public final CheckBox checkBox;

    /**
     * Private, so every instance passes through bind, which has already checked each of the four
     * views for null.
     */
    private PartItemBinding(@NonNull ImageView thumbnail, @NonNull TextView titleText,
            @NonNull TextView contentText, @NonNull CheckBox checkBox) {
        this.thumbnail = thumbnail;
        this.titleText = titleText;
        this.contentText = contentText;
        this.checkBox = checkBox;
    }

    @NonNull
    public static PartItemBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        // The labeled block lets each failed lookup jump past the return with id still holding the
        // id that was not found. The lookups run in field order, so only the first missing view is
        // reported, even when several are absent.
        missingId: {
            id = R.id.thumbnail;
            ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
            if (thumbnail == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.contentText;
            TextView contentText = ViewBindings.findChildViewById(rootView, id);
            if (contentText == null) {
                break missingId;
            }

            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            return new PartItemBinding(thumbnail, titleText, contentText, checkBox);
        }
        // getResourceName turns the int id into its full package:type/entry name, so the message
        // names the view rather than a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
