/*
 * Provides test helpers for the gallery screen. launch builds the activity from the package's
 * launch intent, adds an optional index_position extra, and runs it through setup. page and
 * currentPage run the main looper until Glide has put a drawable into a page's photo view, so
 * later reads of its text and pixels see a loaded page. read drains a stream into a byte array,
 * and photo returns the decoded bitmap.
 */
package com.mivorio.dev708064.app765943;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helpers: the screen started as the launcher starts it, and what its pages show.
 */
final class GalleryScreen {
    /**
     * The photos' folder, relative to the assets root; tests append a file name to it for asset
     * reads and for provider URIs.
     */
    static final String FOLDER = "Gallery134802/gallery_765943_708064_134802/";

    static ActivityController<? extends Gallery134802_Content> launch(Integer indexPosition) throws ClassNotFoundException {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With null the extra is left out, so the screen chooses its own starting page.
        if (indexPosition != null) {
            intent.putExtra("index_position", indexPosition);
        }
        // The launcher activity is looked up by name, and asSubclass throws ClassCastException
        // unless it extends Gallery134802_Content.
        final Class<?> launcher = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher.asSubclass(Gallery134802_Content.class), intent).setup();
    }

    /**
     * The page view at this position, once Glide has put its photo in it.
     */
    static View page(Gallery134802_Content activity, int position) throws InterruptedException {
        // Tries up to 1000 times, sleeping 10 ms between tries, which gives the photo about ten
        // seconds to load.
        for (int i = 0; i < 1000; i++) {
            // Glide decodes on a background thread and posts the result to the main thread, so
            // idling the looper delivers it.
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter must already hold a live fragment at this position; otherwise get or
            // getView throws instead of the loop waiting.
            final View page = activity.pagerAdapter.fragmentRefs.get(position).get().getView();
            if (page != null && ((ImageView)page.findViewById(R.id.photo)).getDrawable() != null) {
                return page;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the photo did not load");
    }

    static View currentPage(Gallery134802_Content activity) throws InterruptedException {
        return page(activity, activity.viewPager.getCurrentItem());
    }

    static String text(View page, int id) {
        return ((TextView)page.findViewById(id)).getText().toString();
    }

    static byte[] read(InputStream in) throws IOException {
        // try-with-resources closes the stream it was given, even when a read fails.
        try (InputStream stream = in) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            // n is how many bytes the last read filled; -1 marks the end of the stream, and only
            // the filled part of the buffer is written out.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    static Bitmap photo(View page) {
        // The cast holds only when Glide has set a GlideBitmapDrawable, so call this after page
        // has returned.
        return ((GlideBitmapDrawable)((ImageView)page.findViewById(R.id.photo)).getDrawable()).getBitmap();
    }
}
