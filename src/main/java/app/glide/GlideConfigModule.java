package app.glide;

import android.content.Context;

import com.bumptech.glide.b_2;
import com.bumptech.glide.c_2;
import com.bumptech.glide.i_2;

/**
 * Deprecated. Implementing or referencing it draws compiler warnings.
 */
@Deprecated
public interface GlideConfigModule {
    void applyOptions(Context context, b_2 builder, i_2 registry);

    void registerComponents(Context context, c_2 glide);
}
