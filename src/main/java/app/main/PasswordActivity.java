/*
 * Screen that turns on a stored session when the user saves. Each time it is created, it first
 * writes the password flag as disabled and the session as "0", so leaving without a valid save
 * leaves protection off. On save, the tag and title fields must be non-empty and the title must
 * equal the body. A SessionCrypto session built from the category, tag and title is then passed
 * through XorStringCipher.xorDecode and stored with the enabled flag, and the activity finishes
 * with RESULT_OK.
 */
package app.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.notes.model.XorStringCipher;
import app.reminder.SessionCrypto;
import app.res.StringRes;
import bindings.EditNoteBinding;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.jvm.internal.Intrinsics;

public final class PasswordActivity extends AppCompatActivity {
    private EditNoteBinding binding;

    /**
     * Static helper that receives the activity and the editor created in onCreate. The checks run
     * in order, so only the first rule that fails is shown, in a short toast.
     */
    private static final void onSaveClicked(PasswordActivity this$0,
                                            SharedPreferences.Editor editor, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        EditNoteBinding editNoteBinding = this$0.binding;
        if (editNoteBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            editNoteBinding = null;
        }

        int errorRes;
        if (editNoteBinding.tagInput.getText() == null ||
                editNoteBinding.tagInput.getText().length() == 0)
            errorRes = StringRes.tagRequired;
        else {
            if (editNoteBinding.titleInput.getText() == null ||
                    editNoteBinding.titleInput.getText().length() == 0)
                errorRes = StringRes.titleRequired;
            else {
                // Title and body are compared as strings. An empty pair cannot reach this point,
                // because an empty title was already rejected.
                if (Intrinsics.areEqual(String.valueOf(editNoteBinding.titleInput.getText()),
                        String.valueOf(editNoteBinding.bodyInput.getText()))) {
                    SessionCrypto sc = new SessionCrypto();
                    String tmpSession = sc.createSession(
                            editNoteBinding.categorySpinner.getSelectedItem().toString(),
                            String.valueOf(editNoteBinding.tagInput.getText()),
                            String.valueOf(editNoteBinding.titleInput.getText())
                    );
                    // The enabled flag is only buffered here. The apply on the session write
                    // commits both values together.
                    editor.putBoolean("key_enable_password", true);
                    String clearDwn = new XorStringCipher().xorDecode(tmpSession);
                    editor.putString("sp_session", clearDwn).apply();
                    this$0.setResult(Activity.RESULT_OK);
                    this$0.finish();
                    return;

                } else errorRes = StringRes.inputsMismatch;
            }
        }
        /**
         * present error and return;
         * */
        Toast.makeText(this$0.getBaseContext(), errorRes, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = EditNoteBinding.inflate(getLayoutInflater());
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
        setContentView((binding.getRoot()));
        setTitle(StringRes.passwordTitle);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor spEdit = sp.edit();
        spEdit.putBoolean("key_enable_password", false);
        spEdit.putString("sp_session", "0").apply();

        binding.saveButton.setOnClickListener(view -> onSaveClicked(this, spEdit, view));
    }
}
