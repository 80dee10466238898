/*
 * Robolectric tests of setting a photo as the wallpaper. With the storage permission, the menu
 * item and the context entry export the current asset to a numbered file in a folder under the
 * public Pictures folder, ask the media scanner to scan it, and offer it through a Set as chooser
 * of ACTION_ATTACH_DATA. Without the permission, it is requested with code 2, after a rationale
 * dialog when Android asks for one. When starting the chooser fails, WallpaperService captures the
 * bytes set directly and one toast follows. A device that the capability check rejects gets no
 * wallpaper entries.
 */
package com.mivorio.dev708064.app765943;

import static com.mivorio.dev708064.app765943.GalleryScreen.FOLDER;
import static com.mivorio.dev708064.app765943.GalleryScreen.currentPage;
import static com.mivorio.dev708064.app765943.GalleryScreen.launch;
import static com.mivorio.dev708064.app765943.GalleryScreen.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    /**
     * The one permission requested, in the array form that requestPermissions takes.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Stand-in for the device's wallpaper service: keeps the bytes of the wallpaper last set.
     * Robolectric's own shadow of WallpaperManager needs a class that SDK 35 lacks.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Static, so the bytes set last outlive the service instance, and the test reads them
         * directly.
         */
        static byte[] wallpaper;

        @Implementation
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup) throws IOException {
            wallpaper = read(data);
            return 1;
        }
    }

    private static RoboMenuItem contextItem(int group) {
        // Only the group id is set, since that is how the activity tells context entries apart:
        // group 1 sets the wallpaper.
        final RoboMenuItem item = new RoboMenuItem(RuntimeEnvironment.getApplication());
        item.setGroupId(group);
        return item;
    }

    /** The file that the last export handed to the media scanner. */
    private static File lastExport() {
        final List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast must be the scan request, and the path of its data URI is the
        // exported file.
        final Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        return new File(scan.getData().getPath());
    }

    /** The ACTION_ATTACH_DATA chooser for the exported photo's content URI. */
    private static void assertOffersWallpaper(Gallery134802_Content activity) {
        final Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        final Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertNotNull(attach.getData());
    }

    @Test
    public void withPermissionThePhotoIsExportedAndOfferedAsWallpaper() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        final Gallery134802_Content activity = launch(null).get();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        final File first = lastExport();
        assertEquals("wallpaper.jpg", first.getName());
        // The exported file sits in a folder directly under the public Pictures folder.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), first.getParentFile().getParentFile());
        final byte[] asset = read(activity.getAssets().open(FOLDER + "red_circle.jpg"));
        assertArrayEquals(asset, Files.readAllBytes(first.toPath()));
        assertOffersWallpaper(activity);

        activity.onContextItemSelected(contextItem(1));
        final File second = lastExport();
        // A second export keeps the first file and picks the next name: wallpaper.jpg, then
        // wallpaper1.jpg.
        assertEquals(new File(first.getParentFile(), "wallpaper1.jpg"), second);
        assertArrayEquals(asset, Files.readAllBytes(second.toPath()));
        assertOffersWallpaper(activity);
    }

    @Test
    public void withoutPermissionItIsRequestedFirst() throws Exception {
        final Gallery134802_Content activity = launch(null).get();
        final ShadowActivity shadow = shadowOf(activity);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        final ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Code 2 is what onRequestPermissionsResult has to be given for the wallpaper request to
        // go on.
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        // Android asked for no rationale, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial starts nothing.
        assertNull(shadow.getNextStartedActivity());
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant goes straight on to the chooser.
        assertOffersWallpaper(activity);

        // When Android asks for a rationale, the dialog comes first and its positive button asks.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        activity.onContextItemSelected(contextItem(1));
        final AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request), ((TextView)dialog.findViewById(android.R.id.message)).getText().toString());
        // Until the button is pressed, no new request is made.
        assertSame(request, shadow.getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(request, shadow.getLastRequestedPermission());
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void withNoChooserTheWallpaperIsSetDirectlyAndToldOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With activities checked, starting an intent that no activity resolves throws, so the
        // screen sets the wallpaper directly.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        final Gallery134802_Content activity = launch(null).get();
        // A change made elsewhere is ignored.
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A change broadcast before the screen sets anything gives no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.set_as_wallpaper));
        assertArrayEquals(read(activity.getAssets().open(FOLDER + "red_circle.jpg")), WallpaperService.wallpaper);
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts after one set give only one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void devicesWithoutWallpaperSupportOfferNoWallpaperEntries() throws Exception {
        // ShadowBuild changes the manufacturer string for this test only, and Robolectric resets
        // it afterwards.
        ShadowBuild.setManufacturer("Amazon");
        final Gallery134802_Content activity = launch(null).get();
        final MenuBuilder options = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(options);
        assertNull(options.findItem(R.id.set_as_wallpaper));
        // Sharing stays available even when the wallpaper entries are removed.
        assertNotNull(options.findItem(R.id.share));

        final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        currentPage(activity).findViewById(R.id.photo).createContextMenu(menu);
        // Only the share entry, in group 3, is left.
        assertEquals(1, menu.size());
        assertEquals(3, menu.getItem(0).getGroupId());
    }
}
