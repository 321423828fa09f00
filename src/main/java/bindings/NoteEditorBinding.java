/*
 * Wraps a layout whose ConstraintLayout root holds one LinedEditText at IdRes.noteEditor and
 * exposes that editor to callers. bind checks the single child and throws if it is absent. inflate
 * builds the tree from LayoutIds.noteEditorLayout and then binds it.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evnedor.notebook.views.LinedEditText;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class NoteEditorBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final LinedEditText editor;

    private NoteEditorBinding(@NonNull ConstraintLayout rootView, @NonNull LinedEditText editor) {
        this.rootView = rootView;
        this.editor = editor;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NoteEditorBinding bind(@NonNull View rootView) {
        // The view at this id must be a LinedEditText or a subclass; a different widget type
        // throws ClassCastException at the cast on the next line.
        int id = IdRes.noteEditor;
        LinedEditText editor = (LinedEditText) ViewBindings.findChildViewById(rootView, id);
        if (editor == null) {
            // The message holds the resource name of IdRes.noteEditor, which tells a maintainer
            // which id the layout lacks.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new NoteEditorBinding((ConstraintLayout) rootView, editor);
    }

    @NonNull
    public static NoteEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * inflate passes the parent to the inflater for layout parameters but attaches it itself, so
     * attachToParent true needs a non-null parent. The root is already in the parent when bind
     * runs.
     */
    @NonNull
    public static NoteEditorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.noteEditorLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
