/*
 * Wraps a list layout whose ConstraintLayout root must hold one RecyclerView, found by
 * IdRes.listRecyclerView. With a single required child, bind tests it inline and throws before
 * building anything. inflate builds the tree from LayoutIds.listLayout and then binds it, so an
 * inflated binding always has a usable RecyclerView.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class ListBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private ListBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListBinding bind(@NonNull View rootView) {
        int id = IdRes.listRecyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        // A null lookup throws NullPointerException carrying the id's resource name rather than
        // returning a binding with a null field.
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root cast comes after the child check, so a wrong root class with the RecyclerView
        // present fails with ClassCastException instead.
        return new ListBinding((ConstraintLayout) rootView, recyclerView);
    }

    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. It is used for layout parameters
     * during inflation and is added to separately, before bind validates the tree.
     */
    @NonNull
    public static ListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.listLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
