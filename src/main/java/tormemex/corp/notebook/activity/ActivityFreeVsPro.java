/*
 * Shows a static free-versus-pro comparison screen under a fixed title, and closes itself when the
 * action bar's Up arrow is tapped.
 */
package tormemex.corp.notebook.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import tormemex.corp.notebook.R;

public final class ActivityFreeVsPro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_vs_pro);
        setTitle(getString(R.string.free_vs_pro));


        ActionBar actionBar = getSupportActionBar();
        // Enabling Up makes the action bar deliver android.R.id.home to onOptionsItemSelected,
        // which finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Super still runs after finish, so every item keeps the default handling.
        return super.onOptionsItemSelected(item);
    }

}
