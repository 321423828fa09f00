/*
 * Shows a static screen that compares the free and pro versions, with a title and an Up button. Up
 * finishes the activity, but the item is still passed on to the superclass.
 */
package com.evnedor.notebook;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import res.LayoutIds;
import res.StringRes;

public final class ActivityFreeVsPro extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityFreeVsPro);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(StringRes.freeVsProTitle);
        }

        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        // Even after finish, the return value comes from the superclass for every item, including
        // Up.
        return super.onOptionsItemSelected(item);
    }
}
