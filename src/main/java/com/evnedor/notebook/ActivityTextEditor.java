/*
 * Plain-text editor that loads a text file chosen through the system document picker into the
 * editor view and, in the pro edition, writes the editor's text to a newly created document. Menu
 * items start the picker or the creator with their own request codes. onActivityResult matches
 * those codes to read or write through FileUtils once the user has picked a location.
 */
package com.evnedor.notebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import bindings.NoteEditorBinding;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import app.notes.model.AlertDialogHelper;
import app.notes.model.FileUtils;
import res.IdRes;
import res.MenuIds;
import res.StringRes;

public final class ActivityTextEditor extends AppCompatActivity {
    /**
     * True only under the pro package name; set in onCreate before any menu action can read it.
     */
    private boolean isPro;
    private NoteEditorBinding binding;
    private final FileUtils fileHelper = new FileUtils();

    private void checkProStatus() {
        String packageName = getPackageName();
        isPro = "com.example.notebook.pro".equals(packageName);
    }

    /**
     * ACTION_OPEN_DOCUMENT needs API 19, so older devices get a dialog instead. Request code 0x1A
     * is matched in onActivityResult.
     */
    private void openDocumentPicker() {
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            startActivityForResult(intent, 0x1A);
        } else {
            AlertDialogHelper dialogHelper = new AlertDialogHelper();
            dialogHelper.showAlertDialog(this, StringRes.permissionTitle, StringRes.permissionMessage);
        }
    }

    /**
     * Suggests a timestamped .txt name that the user may change. Nothing is written until the
     * result returns with code 0x1B.
     */
    private void createDocument() {
        if (Build.VERSION.SDK_INT >= 19) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, fileHelper.getTimestampForFileName() + ".txt");
            startActivityForResult(intent, 0x1B);
        } else {
            AlertDialogHelper dialogHelper = new AlertDialogHelper();
            dialogHelper.showAlertDialog(this, StringRes.permissionTitle, StringRes.permissionMessage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = null;

        // A cancelled picker returns another code and leaves the editor
        // as it is.
        if (resultCode == RESULT_OK && requestCode == 0x1A && data != null) {
            uri = data.getData();
            // A null uri passes null to setText, which clears the editor.
            binding.editor.setText(uri == null ? null : fileHelper.readTextFromUri(this, uri));
        }

        if (resultCode == RESULT_OK && requestCode == 0x1B && data != null) {
            uri = data.getData();
            // Writes the editor's current text into the document the user just created.
            fileHelper.writeTextToUri(this, uri, String.valueOf(binding.editor.getText()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NoteEditorBinding viewBinding = NoteEditorBinding.inflate(getLayoutInflater());

        binding = viewBinding;

        setContentView(binding.getRoot());
        checkProStatus();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBar action1 = getSupportActionBar();
        if (action1 != null) {
            action1.setTitle(StringRes.noteEditorTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.textEditorMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else {
            // Opening is available to everyone; creating a document is pro only, and the free
            // edition is sent to ActivityFreeVsPro instead.
            if (id == IdRes.openItemId) {
                openDocumentPicker();
            } else {
                if (id == IdRes.createItemId) {
                    if (isPro) {
                        createDocument();
                    } else {
                        Intent intent = new Intent(this, ActivityFreeVsPro.class);
                        startActivity(intent);
                    }
                } else {
                    result = super.onOptionsItemSelected(item);
                }
            }
        }

        return result;
    }
}
