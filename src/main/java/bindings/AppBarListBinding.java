/*
 * Wraps a view tree whose root is a ConstraintLayout and which must contain an app bar and a
 * RecyclerView, and gives callers the root and the RecyclerView. inflate builds the tree from
 * LayoutIds.appBarListLayout and passes it straight to bind. bind either returns a complete
 * binding or throws, so a returned binding always holds non-null views.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import androidx.viewbinding.ViewBindings;
import s1.IdRes;
import s1.LayoutIds;

public final class AppBarListBinding {
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * The app bar must be found for bind to succeed, but the constructor does not keep it; only
     * the root and the RecyclerView stay reachable.
     */
    private AppBarListBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
            @NonNull RecyclerView appBarRecyclerView) {
        this.rootView = rootView;
        this.recyclerView = appBarRecyclerView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The app bar is checked before the RecyclerView, so when both are absent the exception names
     * the app bar id. A root that is not a ConstraintLayout passes both lookups and then throws
     * ClassCastException at the cast in the return.
     */
    @NonNull
    public static AppBarListBinding bind(@NonNull View rootView) {
        // Each missing view breaks out with its id for the error below.
        int id;
        missingId: {
            id = IdRes.appBar;
            AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            id = IdRes.appBarRecyclerView;
            RecyclerView appBarRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (appBarRecyclerView == null) {
                break missingId;
            }

            return new AppBarListBinding((ConstraintLayout) rootView, appBar, appBarRecyclerView);
        }
        // Every break comes right after id is set, so id here is the id of the lookup that
        // returned null, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static AppBarListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AppBarListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.appBarListLayout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
