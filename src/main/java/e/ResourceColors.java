/*
 * Resolves color state lists, keeping a per-context cache below API level 23, where it parses the
 * XML itself. On 23 and up, getColorStateList asks the platform directly. Otherwise it checks the
 * cache, then tries ColorStateListInflaterCompat and caches any success, and finally falls back to
 * ContextCompat. Each cache entry remembers the configuration it was built under and is discarded
 * when that changes, and all cache access is guarded by a single lock.
 */
package e;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ResourceColors {
    /**
     * One reusable TypedValue per thread, so isColorType avoids allocating on each lookup without
     * sharing a mutable object across threads.
     */
    private static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    /**
     * Weak keys let a context's entries disappear once that context is garbage collected. Neither
     * map is thread-safe, which is why every access goes through cacheLock.
     */
    private static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> colorStateListCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    private static final class ColorCacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        ColorCacheEntry(ColorStateList csl, Configuration config) {
            colorStateList = csl;
            configuration = config;
        }
    }


    private static void addToCache(Context context, int resId, ColorStateList value) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = colorStateListCache.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                colorStateListCache.put(context, entries);
            }
            entries.append(
                    resId,
                    new ColorCacheEntry(value, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (cacheLock) {
            final SparseArray<ColorCacheEntry> entries = colorStateListCache.get(context);
            if (entries != null && entries.size() > 0) {
                final ColorCacheEntry entry = entries.get(resId);
                if (entry != null) {
                    // A stale entry, for example after an orientation change, is removed and null
                    // is returned, so the caller reloads the resource.
                    if (entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    } else {
                        entries.remove(resId);
                    }
                }
            }
        }
        return null;
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) return context.getColorStateList(resId);

        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) return csl;

        csl = loadColorStateList(context, resId);
        if (csl != null) {
            addToCache(context, resId, csl);
            return csl;
        }

        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            tv = new TypedValue();
            typedValueCache.set(tv);
        }
        return tv;
    }

    private static ColorStateList loadColorStateList(Context context, int resId) {
        // Plain color values are not XML, so returning null here sends getColorStateList to the
        // ContextCompat fallback.
        if (isColorType(context, resId)) return null;

        final Resources r = context.getResources();

        XmlResourceParser xml = r.getXml(resId);
        try {
            return ColorStateListInflaterCompat.createFromXml(r, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
        }


        return null;
    }

    private static boolean isColorType(Context context, int resId) {
        final Resources r = context.getResources();
        final TypedValue value = getTypedValue();
        r.getValue(resId, value, true);
        // True for any of the color int formats, such as #RRGGBB or #AARRGGBB literals.
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

}
