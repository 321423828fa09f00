/*
 * Stores the app language under the "key_language" preference and applies it to a context's
 * resources. applySavedLanguage must run first on an instance, because it sets the preferences and
 * FileUtils fields that showLanguageDialog and its click handler read. Reading sp before that
 * throws UninitializedPropertyAccessException. The dialog lists languageNames with the saved entry
 * of languageValues checked, and a pick saves the matching value and restarts the activity.
 */
package app.notes.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import res.ArrayRes;
import res.StringRes;

public final class LanguageManager {
    /**
     * Both fields are set only by applySavedLanguage.
     */
    private FileUtils fileUtils;
    private SharedPreferences sp;

    /**
     * Saves the chosen language and restarts the activity.
     */
    private static final void onLanguageSelected(LanguageManager this$0, Activity act, DialogInterface dialog, int id) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(act, "$activity");
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        SharedPreferences sharedPreferences = this$0.sp;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sp");
            sharedPreferences = null;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // id is the clicked row, and the value at the same index is saved, so languageValues and
        // languageNames must list languages in the same order. Example: row 1 stores
        // languageValues[1].
        String[] languageValues = act.getResources().getStringArray(ArrayRes.languageValues);
        editor.putString("key_language", languageValues[id]);
        // apply updates the in-memory preferences at once and writes to disk later, so reads after
        // the restart already see the new value.
        editor.apply();
        dialog.dismiss();
        FileUtils utils = this$0.fileUtils;
        Intrinsics.checkNotNull(utils);
        utils.restartActivity(act);
    }

    public final void applySavedLanguage(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Intrinsics.checkNotNullExpressionValue(defaultSharedPreferences, "getDefaultSharedPreferences(context)");
        // Every call replaces both fields with fresh objects.
        sp = defaultSharedPreferences;
        fileUtils = new FileUtils();
        SharedPreferences sharedPreferences = sp;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sp");
            sharedPreferences = null;
        }
        // "en" is used when no language has been saved.
        String language = sharedPreferences.getString("key_language", "en");
        Configuration config = context.getResources().getConfiguration();
         // A copy is edited so the resources' live configuration is not changed in place before
         // updateConfiguration.
         Configuration configuration = new Configuration(config);
        if (language != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                // Lowercasing with Locale.ROOT gives the same result on every device, for example
                // "EN" becomes "en" even under a Turkish locale.
                String str = language.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(str, "(this as java.lang.String).toLowerCase(locale)");
                // setLocale exists from API 17; older versions set the public locale field
                // instead.
                configuration.setLocale(new Locale(str));
            } else {
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                String str = language.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(str, "(this as java.lang.String).toLowerCase(locale)");
                configuration.locale = new Locale(str);
            }
        }
        // Only the Resources of the given context are updated, so strings loaded from it
        // afterwards use the new locale.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        Log.v(LanguageManager.class.getSimpleName(), "Successfully compile change language method.");
    }

    public final void showLanguageDialog(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringRes.chooseLanguage);
        String[] languageValues = activity.getResources().getStringArray(ArrayRes.languageValues);
        Intrinsics.checkNotNullExpressionValue(languageValues, "activity.resources.getSt\u2026(R.array.language_values)");
        SharedPreferences sharedPreferences = sp;
        if (sharedPreferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sp");
            sharedPreferences = null;
        }
        String language = sharedPreferences.getString("key_language", "en");
        // Row 0 stays checked when no value matches or the array is empty.
        int languageIndex = 0;
        int first = 0;
        int last = languageValues.length - 1;
        // Find the last entry matching the saved language.
        if (first <= last) {
            int index = first;
            while (true) {
                int nextIndex = index + 1;
                // The comparison is case-sensitive. Example: with values {"en","fr"} and "fr"
                // saved, languageIndex becomes 1, but a saved "EN" would match nothing.
                if (Intrinsics.areEqual(languageValues[index], language)) {
                    languageIndex = index;
                }
                if (index == last) {
                    break;
                }
                index = nextIndex;
            }
        }
        // The listener receives the clicked row index, which onLanguageSelected maps into
        // languageValues.
        builder.setSingleChoiceItems(ArrayRes.languageNames, languageIndex, (dialogInterface, which) -> onLanguageSelected(this, activity, dialogInterface, which));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
