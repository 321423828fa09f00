/*
 * Binds the note-editing layout under a ConstraintLayout root by looking up eleven child views by
 * id and keeping five of them as public fields: the save button, three text inputs and the
 * category spinner. The other six are a placeholder view, three TextInputLayouts and two
 * TextViews. They must all be present for bind to return, but the binding does not keep them.
 * inflate builds the tree from LayoutIds.editNoteLayout and runs bind at once, so a layout lacking
 * any of the eleven ids fails right away with a NullPointerException naming that id.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class EditNoteBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final Spinner categorySpinner;

    @NonNull
    public final TextInputEditText bodyInput;

    /**
     * Filled from the view with id IdRes.editNoteCategoryInput, a different lookup from the
     * spinner's IdRes.editNoteCategorySpinner.
     */
    @NonNull
    public final TextInputEditText tagInput;

    @NonNull
    public final TextInputEditText titleInput;

    @NonNull
    public final Button saveButton;

    /**
     * Receives every view that bind found but stores only the root and five views. The
     * placeholder, the three labels, the section header and the explanation text cannot be reached
     * through the binding.
     */
    private EditNoteBinding(
            @NonNull ConstraintLayout rootView, @NonNull Button saveButton, 
            @NonNull View placeholder, @NonNull TextInputEditText titleInput, 
            @NonNull TextInputEditText bodyInput, @NonNull TextInputEditText tagInput, 
            @NonNull Spinner categorySpinner, @NonNull TextInputLayout noteCategoryLabel, 
            @NonNull TextInputLayout titleLabel, @NonNull TextInputLayout noteWordsLabel, 
            @NonNull TextView sectionHeader1, @NonNull TextView explanationText) {
        this.rootView = rootView;
        this.saveButton = saveButton;
        this.titleInput = titleInput;
        this.bodyInput = bodyInput;
        this.tagInput = tagInput;
        this.categorySpinner = categorySpinner;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Checks ids in a fixed order, from the save button through the explanation text. The first
     * null ends the search, so only the earliest absent view in that order is reported. For
     * example, if both editNoteTitleInput and editNoteWordsLabel are absent, the message names
     * editNoteTitleInput and the later lookups never run.
     */
    @NonNull
    public static EditNoteBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        // A break leaves this block with id still holding the id that was just looked up. The code
        // after the block turns that id into a resource name for the exception.
        missingId: {
            id = IdRes.editNoteSaveButton;
            Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (saveButton == null) {
                break missingId;
            }

            id = IdRes.editNotePlaceholder;
            View placeholder = ViewBindings.findChildViewById(rootView, id);
            if (placeholder == null) {
                break missingId;
            }

            id = IdRes.editNoteTitleInput;
            TextInputEditText titleInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (titleInput == null) {
                break missingId;
            }

            id = IdRes.editNoteBodyInput;
            TextInputEditText bodyInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (bodyInput == null) {
                break missingId;
            }

            id = IdRes.editNoteCategoryInput;
            TextInputEditText tagInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
            if (tagInput == null) {
                break missingId;
            }

            id = IdRes.editNoteCategorySpinner;
            Spinner categorySpinner = (Spinner) ViewBindings.findChildViewById(rootView, id);
            if (categorySpinner == null) {
                break missingId;
            }

            id = IdRes.editNoteCategoryLabel;
            TextInputLayout noteCategoryLabel = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (noteCategoryLabel == null) {
                break missingId;
            }

            id = IdRes.editNoteTitleLabel;
            TextInputLayout titleLabel = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (titleLabel == null) {
                break missingId;
            }

            id = IdRes.editNoteWordsLabel;
            TextInputLayout noteWordsLabel = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
            if (noteWordsLabel == null) {
                break missingId;
            }

            // This uses the same IdRes.sectionHeader1 id that the settings layout binding
            // requires.
            id = IdRes.sectionHeader1;
            TextView sectionHeader1 = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (sectionHeader1 == null) {
                break missingId;
            }

            id = IdRes.editNoteExplanation;
            TextView explanationText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (explanationText == null) {
                break missingId;
            }

            // The cast is the last check. A root of any other class throws ClassCastException even
            // after all eleven children were found.
            return new EditNoteBinding((ConstraintLayout) rootView, saveButton, placeholder,
                    titleInput, bodyInput, tagInput, categorySpinner, noteCategoryLabel, titleLabel,
                    noteWordsLabel, sectionHeader1, explanationText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static EditNoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater with attachToParent false, so the root can take layout
     * parameters suited to the parent without being added. Adding, if asked for, happens in a
     * separate step.
     */
    @NonNull
    public static EditNoteBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.editNoteLayout, parent, false);
        // When attachToParent is true, parent must be non-null or addView throws
        // NullPointerException. The root is added before bind runs, so if bind throws, the root
        // stays in the parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
