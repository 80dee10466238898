/*
 * Base activity for the app's screens. onCreate sets the theme before super.onCreate, so the theme
 * applies to the views built afterwards. A subclass calls setupContent once it is ready: the
 * content is laid out through setMainLayout, the action bar gets its title, and loadContentAd runs
 * only when isContentAdEnabled allows it. AdManager reads isAdEnabled to decide whether an ad slot
 * stays visible.
 */
package com.mivorio.dev708064.app765943;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: applies the screen's theme, lays out its content with the action bar
 * title, and leaves the ad slots to AdManager.
 */
public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether a screen shows ads. The string names the screen's ad network; "none" names
     * none.
     */
    public static class AdsHelper {
        public boolean isEnabled(Context context, String network) {
            // Only the exact string "none" turns ads off; any other value, null included, counts
            // as enabled.
            return !"none".equals(network);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to come before super.onCreate, because the window's views take their styling from
        // the theme that is set when they are made.
        setTheme(getThemeResource());
        super.onCreate(savedInstanceState);
    }

    protected void setupContent() {
        setMainLayout();
        // getSupportActionBar returns null under a theme that has no action bar, so every screen
        // that calls setupContent needs a theme with one.
        getSupportActionBar().setTitle(getActionBarTitle());
        if (isContentAdEnabled()) {
            loadContentAd();
        }
    }

    protected abstract void setMainLayout();

    /**
     * The theme that the manifest gives this activity, or the application's theme when it gives
     * none.
     */
    protected int getThemeResource() {
        try {
            // Flag 0 asks the package manager for no extra metadata; the theme comes from this
            // activity's own manifest entry.
            return getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only when the package manager cannot find this component; the application's
            // theme is used instead.
            return getApplicationInfo().theme;
        }
    }

    /**
     * Nothing is loaded for the screen as a whole; screens with a content-ad slot fill it.
     */
    public void loadContentAd() {
    }

    protected boolean isContentAdEnabled() {
        // Off by default, so setupContent skips loadContentAd unless a screen overrides this.
        return false;
    }

    public abstract String[] getActivityClasses();

    protected abstract String getScreenName();

    protected abstract String getActionBarTitle();

    protected abstract boolean isAdEnabled();
}
