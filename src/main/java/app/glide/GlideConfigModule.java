/*
 * Declares a deprecated pair of callbacks: one sets Glide options on a GlideBuilder and Registry,
 * the other registers components on a built Glide instance.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

@Deprecated
public interface GlideConfigModule {
    void applyOptions(Context context, GlideBuilder builder, Registry registry);

    void registerComponents(Context context, Glide glide);
}
