/*
 * Wraps a layout whose root is a RelativeLayout and holds one RecyclerView at
 * IdRes.relativeRecyclerView. bind checks that child and returns a binding exposing the
 * RelativeLayout root and the RecyclerView. inflate builds the tree from
 * LayoutIds.relativeListLayout and binds it.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class RelativeListBinding {
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private RelativeListBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RelativeListBinding bind(@NonNull View rootView) {
        // With one required child, the check is inline, and no labeled block is needed to carry
        // the failing id.
        int id = IdRes.relativeRecyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The root must be a RelativeLayout; a ConstraintLayout root throws ClassCastException
        // here even when the RecyclerView exists.
        return new RelativeListBinding((RelativeLayout) rootView, recyclerView);
    }

    @NonNull
    public static RelativeListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to the parent, when attachToParent is true, before bind runs. The flag
     * therefore needs a non-null parent.
     */
    @NonNull
    public static RelativeListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.relativeListLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
