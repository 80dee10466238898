/*
 * Robolectric tests of sharing the current photo. From the action bar item and from the photo's
 * context menu, the activity starts a chooser titled Share using that wraps an ACTION_SEND of
 * image/jpeg, with a FileAssetProvider URI as its stream. The tests resolve that URI through the
 * ContentResolver and compare its bytes with the asset. A URI that names no asset has to throw
 * FileNotFoundException.
 */
package com.mivorio.dev708064.app765943;

import static com.mivorio.dev708064.app765943.GalleryScreen.FOLDER;
import static com.mivorio.dev708064.app765943.GalleryScreen.currentPage;
import static com.mivorio.dev708064.app765943.GalleryScreen.launch;
import static com.mivorio.dev708064.app765943.GalleryScreen.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The provider's authority; FOLDER and a file name are appended to it to name an asset.
     */
    private static final String PROVIDER = "content://com.mivorio.dev708064.app765943.provider.FileAssetProvider/";

    /** The chooser sends the photo's content URI, which another app reads as the photo itself. */
    private static void assertSharesPhoto(Gallery134802_Content activity, String file) throws IOException {
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider prefix followed by the asset's path, so the provider's
        // substring(1) gets back FOLDER plus the file name.
        assertEquals(Uri.parse(PROVIDER + FOLDER + file), uri);
        final ContentResolver resolver = activity.getContentResolver();
        assertEquals("image/jpeg", resolver.getType(uri));
        // Compared byte for byte: the provider has to serve the asset unchanged.
        assertArrayEquals(read(activity.getAssets().open(FOLDER + file)), read(resolver.openInputStream(uri)));
    }

    @Test
    public void shareFromTheActionBarSendsTheCurrentPhoto() throws Exception {
        final Gallery134802_Content activity = launch(1).get();
        final MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        final MenuItemImpl share = (MenuItemImpl)menu.findItem(R.id.share);
        // The share item is always shown as an action button with an icon, never hidden in the
        // overflow menu.
        assertTrue(share.requiresActionButton());
        assertNotNull(share.getIcon());

        assertTrue(activity.onOptionsItemSelected(share));
        // Launched at position 1, so the green square is the photo shared.
        assertSharesPhoto(activity, "green_square.jpg");
    }

    @Test
    public void shareFromThePhotosContextMenuSendsTheCurrentPhoto() throws Exception {
        final Gallery134802_Content activity = launch(null).get();
        final View photo = currentPage(activity).findViewById(R.id.photo);
        // The long click opens a context menu only because the fragment registered the photo for
        // one.
        assertTrue(photo.performLongClick());
        final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        photo.createContextMenu(menu);
        // Two entries: group 1 is the entry WallpaperTest selects to set the wallpaper, and group
        // 3 shares.
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        final MenuItem share = menu.getItem(1);
        assertEquals(3, share.getGroupId());

        assertTrue(activity.onContextItemSelected(share));
        // Page 0 is current at launch, so the red circle is shared.
        assertSharesPhoto(activity, "red_circle.jpg");

        try {
            activity.getContentResolver().openInputStream(Uri.parse(PROVIDER + FOLDER + "missing.jpg"));
            fail("a URI naming no asset opened");
        } catch (FileNotFoundException expected) {
        }
    }
}
