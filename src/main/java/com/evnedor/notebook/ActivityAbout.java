/*
 * Shows an about screen with Up navigation and a title. It fills in the version name, text and
 * icon for either the pro or the free build, chosen by the package name. Two text views open the
 * same website in a browser, and the action button closes the screen. Any exception during
 * onCreate is rethrown unchanged, including the checked one from getPackageInfo.
 */
package com.evnedor.notebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import bindings.StatsBinding;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import res.AppIcons;
import res.StringRes;

public final class ActivityAbout extends AppCompatActivity {
    private StatsBinding binding;
    private boolean isPro;

    /**
     * Bound to the detail text, this sends an ACTION_VIEW intent, so the app that handles web
     * links opens the page.
     */
    private static final void openWebsite(ActivityAbout activity, View v) {
        Intent browserIntent = new Intent("android.intent.action.VIEW");
        browserIntent.setData(Uri.parse("http://www.developer.example"));
        activity.startActivity(browserIntent);
    }

    /**
     * Bound to the subtitle text, this opens the same address as openWebsite.
     */
    private static final void openWebsiteFromButton(ActivityAbout activity, View v) {
        Intent browserIntent = new Intent("android.intent.action.VIEW");
        browserIntent.setData(Uri.parse("http://www.developer.example"));
        activity.startActivity(browserIntent);
    }

    private static final void closeActivity(ActivityAbout activity, View v) {
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The try covers all of the setup, so the checked exception from getPackageInfo does not
        // have to be declared on onCreate.
        try {
            super.onCreate(savedInstanceState);
            this.binding = StatsBinding.inflate(this.getLayoutInflater());
            this.setContentView(this.binding.getRoot());
            ActionBar actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            actionBar = this.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(StringRes.aboutTitle);
            }

            // Pro is decided only by an exact match with the pro package id, and any other id
            // takes the free branch.
            this.isPro = this.getPackageName().equals("com.example.notebook.pro");
            final ActivityAbout about = this;
            this.binding.detailText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ActivityAbout.openWebsite(about, it);
                }
            });

            this.binding.subtitleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ActivityAbout.openWebsiteFromButton(about, it);
                }
            });
            if (this.isPro) {
                // Asking for this app's own package info is declared to throw
                // NameNotFoundException, and the catch below passes it on.
                this.binding.valueText.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
                this.binding.titleText.setText(StringRes.aboutTextPro);
                this.binding.iconImage.setImageResource(AppIcons.iconPro);
            } else {
                this.binding.valueText.setText(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
                this.binding.titleText.setText(StringRes.aboutTextFree);
                this.binding.iconImage.setImageResource(AppIcons.iconFree);
            }

            this.binding.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ActivityAbout.closeActivity(about, it);
                }
            });
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws, so this outer throw is never reached; it only marks
            // the catch block as ending the method.
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // android.R.id.home is the action bar Up button. It closes the screen and counts
        // as handled.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    // lets a checked exception such as NameNotFoundException pass through unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the cast is erased at run time,
        // so no ClassCastException arises.
        throw (T) thrown;
    }
}
