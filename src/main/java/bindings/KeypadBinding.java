/*
 * Binds a keypad layout of seven buttons and a LinedEditText under a ConstraintLayout root, and
 * keeps all eight views as public fields. bind looks them up in order, key1 through key7 and then
 * the editor, and throws a NullPointerException carrying the resource name of the first id it
 * cannot find. inflate builds the tree from LayoutIds.keypadLayout and hands it to bind, so both
 * routes apply the same checks.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evnedor.notebook.views.LinedEditText;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class KeypadBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final Button key2Button;

    @NonNull
    public final Button key3Button;

    @NonNull
    public final Button key4Button;

    @NonNull
    public final Button key5Button;

    @NonNull
    public final Button key6Button;

    @NonNull
    public final Button key7Button;

    /**
     * Although declared after key7Button, this is the first view bind looks up and the first
     * constructor argument after the root.
     */
    @NonNull
    public final Button key1Button;

    /**
     * The view at IdRes.keypadEditor must be a LinedEditText or a subclass of it; otherwise the
     * cast in bind throws ClassCastException rather than the missing-view NullPointerException.
     */
    @NonNull
    public final LinedEditText editor;

    private KeypadBinding(@NonNull ConstraintLayout rootView, @NonNull Button key1Button,
            @NonNull Button key2Button, @NonNull Button key3Button, @NonNull Button key4Button,
            @NonNull Button key5Button, @NonNull Button key6Button, @NonNull Button key7Button,
            @NonNull LinedEditText editor) {
        this.rootView = rootView;
        this.key2Button = key2Button;
        this.key3Button = key3Button;
        this.key4Button = key4Button;
        this.key5Button = key5Button;
        this.key6Button = key6Button;
        this.key7Button = key7Button;
        this.key1Button = key1Button;
        this.editor = editor;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Every view found here is stored, so no lookup is for checking only. If key4 is absent, the
     * search stops at key4 and the message names its resource; key5 through the editor are never
     * queried.
     */
    @NonNull
    public static KeypadBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = IdRes.key1;
            Button key1Button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (key1Button == null) {
                break missingId;
            }

            id = IdRes.key2;
            Button key2Button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (key2Button == null) {
                break missingId;
            }

            id = IdRes.key3;
            Button key3Button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (key3Button == null) {
                break missingId;
            }

            id = IdRes.key4;
            Button key4Button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (key4Button == null) {
                break missingId;
            }

            id = IdRes.key5;
            Button key5Button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (key5Button == null) {
                break missingId;
            }

            id = IdRes.key6;
            Button key6Button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (key6Button == null) {
                break missingId;
            }

            id = IdRes.key7;
            Button key7Button = (Button) ViewBindings.findChildViewById(rootView, id);
            if (key7Button == null) {
                break missingId;
            }

            id = IdRes.keypadEditor;
            LinedEditText editor = (LinedEditText) ViewBindings.findChildViewById(rootView, id);
            if (editor == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast to succeed; any other root class
            // throws ClassCastException after all the children have been found.
            return new KeypadBinding((ConstraintLayout) rootView, key1Button, key2Button,
                    key3Button, key4Button, key5Button, key6Button, key7Button, editor);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static KeypadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The no-parent overload calls this method with a null parent and false. A true flag therefore
     * needs a real parent, or addView throws NullPointerException.
     */
    @NonNull
    public static KeypadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with false lets the inflater build layout parameters for the parent's
        // type while leaving the attach decision to the check below.
        View root = inflater.inflate(LayoutIds.keypadLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
