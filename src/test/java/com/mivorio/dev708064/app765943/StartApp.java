/*
 * Launches the app as the launcher would, waits for the current photo, and prints the title, page
 * count, asset path, photo title and caption. It then draws the whole window into a bitmap and
 * saves it as a PNG. The index_position system property picks the starting page when it is set.
 */
package com.mivorio.dev708064.app765943;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does, with an optional -Dindex_position, prints what the screen
 * shows and writes target/screen.png. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final String index = System.getProperty("index_position");
        // Integer.valueOf throws NumberFormatException when the property is not a whole number.
        final Gallery134802_Content activity = GalleryScreen.launch(index == null ? null : Integer.valueOf(index)).get();
        final View page = GalleryScreen.currentPage(activity);
        final int position = activity.viewPager.getCurrentItem();
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Pages: " + activity.pagerAdapter.getCount());
        // Page numbers are printed from 1, so position 0 prints as Page 1; the path is the one
        // kept in the fragment's arguments.
        System.out.println("Page " + (position + 1) + ": " + activity.pagerAdapter.fragmentRefs.get(position).get().getArguments().getString("path"));
        System.out.println("Photo title: " + GalleryScreen.text(page, R.id.photo_title));
        System.out.println("Photo caption: " + GalleryScreen.text(page, R.id.photo_caption));
        final View window = activity.getWindow().getDecorView();
        // Sized from the decor view, which setup has already measured and laid out.
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
