package com.evnedor.notebook;

import android.os.Bundle;
import android.view.MenuItem;

import d.a_2;
import d.d_2;

import res.LayoutIds;
import res.StringRes;

/**
 * Static comparison screen with only a title and an Up button.
 */
public final class ActivityFreeVsPro extends d_2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityFreeVsPro);
        a_2 actionBar = this.L();
        if (actionBar != null) {
            actionBar.A(StringRes.freeVsProTitle);
        }

        actionBar = this.L();
        if (actionBar != null) {
            actionBar.u(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen but still falls through, so the return value is whatever super
        // reports, unlike the other screens, which return true.
        if (item.getItemId() == 16908332) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
