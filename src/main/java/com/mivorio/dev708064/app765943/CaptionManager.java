/*
 * Keeps one app-wide CaptionManager that sets a caption view's visibility and, when asked, runs a
 * fade. The fade lasts the platform's short animation time, which is read once when the instance
 * is built. Pages pass the same instance around, so every caption fades at the same speed.
 */
package com.mivorio.dev708064.app765943;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows and hides the photo captions, fading them when asked. One instance serves the app.
 */
public final class CaptionManager {
    /**
     * Built lazily by getInstance and kept for the life of the process.
     */
    private static CaptionManager instance;

    private final long fadeDuration;

    private CaptionManager(Context context) {
        // Read once here, so a later change to the configuration does not alter the fade length.
        fadeDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    public static synchronized CaptionManager getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so no Activity is tied to the singleton; because
            // getInstance is synchronized, two racing first calls still build only one instance.
            instance = new CaptionManager(context.getApplicationContext());
        }
        return instance;
    }

    void setCaptionVisible(View caption, boolean visible, boolean animate) {
        // Stops any fade still running, so a quick second toggle starts from the new state instead
        // of letting the old fade finish over it.
        caption.clearAnimation();
        caption.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (animate) {
            // A view that is gone still draws while its animation runs, so hiding fades out too.
            final AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(fadeDuration);
            caption.startAnimation(fade);
        }
    }
}
