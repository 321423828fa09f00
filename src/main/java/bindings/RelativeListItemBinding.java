/*
 * Checks that a RelativeLayout-rooted tree holds a RecyclerView at IdRes.listItemRecyclerView, but
 * the binding it returns stores nothing and has no getRoot. Callers get validation only: bind
 * throws on an absent child or a wrong root class. inflate builds the tree from
 * LayoutIds.relativeListItemLayout and runs the same checks.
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

public final class RelativeListItemBinding {
    /**
     * The arguments are not stored, so a returned binding offers no access to the root or the
     * RecyclerView.
     */
    private RelativeListItemBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerView recyclerView) {
    }

    @NonNull
    public static RelativeListItemBinding bind(@NonNull View rootView) {
        int id = IdRes.listItemRecyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
        if (recyclerView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The constructor ignores its arguments, but the cast still runs, so a root that is not a
        // RelativeLayout throws ClassCastException.
        return new RelativeListItemBinding((RelativeLayout) rootView, recyclerView);
    }

    @NonNull
    public static RelativeListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflated root is reachable only if the caller passes attachToParent true with a non-null
     * parent, since the binding does not expose it.
     */
    @NonNull
    public static RelativeListItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.relativeListItemLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
