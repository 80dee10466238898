/*
 * Shows a swipeable pager of gallery photos and lets the user share the current photo or set it as
 * wallpaper. The photo file names, titles and captions come from three parallel string-array
 * resources. The pager adapter builds one viewer fragment per position and keeps weak references
 * to the live ones, so the caption toggle can update existing pages without creating new ones.
 * Setting a wallpaper goes through the write-storage permission check, copies the asset into the
 * public pictures folder, finds or inserts its media-store row and offers it to a chooser, with
 * direct writes through the wallpaper manager as fallbacks. The caption flag survives recreation
 * through the saved state, and a wallpaper-changed receiver registered in onCreate and
 * unregistered in onDestroy reports success.
 */
package com.mivorio.dev708064.app765943;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery134802_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Page count is the length of the photo-files array. Each fragment the base class instantiates
     * is recorded by position in fragmentRefs, so other code can reach pages that already exist.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps a position to a weak reference to the fragment last instantiated there. Destroyed
         * pages have their reference cleared but not removed, so a lookup can return a reference
         * whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The base adapter saves and removes the fragment first; only then is this adapter's
            // handle to it dropped.
            super.destroyItem(container, position, object);
            final WeakReference<Fragment> ref = fragmentRefs.get(position);
            if(ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            final Resources res = getResources();
            // The array is read again on every call. Its length must not exceed that of the titles
            // and captions arrays, because getItem indexes all three with the same position.
            return res.getStringArray(R.array.Gallery134802_photo_files).length;
        }

        @Override
        public Fragment getItem(int i) {
            final Resources res = getResources();
            if (res != null) {
                final String[] photoFiles = res.getStringArray(R.array.Gallery134802_photo_files);
                final String[] photoTitles = res.getStringArray(R.array.Gallery134802_photo_titles);
                final String[] photoCaptions = res.getStringArray(R.array.Gallery134802_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    // Asset paths are relative to the assets root, so the gallery folder prefix is
                    // added. The current caption flag and the shared caption manager are passed in
                    // so a newly built page opens in the same caption state as the others.
                    return PhotoViewerFragment.newInstance("Gallery134802/gallery_765943_708064_134802/" + photoFiles[i], photoTitles[i], photoCaptions[i], captionsShown, captionManager);
                }
            }
            // Reached only when the resources or one of the three arrays is unavailable.
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the fragment already attached for this position if there is
            // one, or else one built by getItem; either way it is recorded below.
            final Object obj = super.instantiateItem(container, position);
            if(obj != null) {
                final PhotoViewerFragment fragment = (PhotoViewerFragment)obj;
                // An older reference for the same position is cleared before being replaced, so
                // the map holds one reference per position.
                final WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null) {
                    ref.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The toast appears only for a change this activity started, because the flag is set
            // just before setStream and reset once the toast is shown. Other wallpaper changes
            // pass silently.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Set to 2 before each permission request, and matched against the literal 2 in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode;

    PhotoViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int pendingIndex = -1;
    private boolean useIntentIndex = true;
    /**
     * This flag gates the wallpaper entries in both menus and makes setAsWallpaper return at once
     * when false.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    private boolean wallpaperPending = false;
    /**
     * Starts out equal to captionsEnabled; onCreate then replaces it with the saved value when
     * there is one.
     */
    private boolean captionsShown = captionsEnabled;
    private CaptionManager captionManager = null;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static MivorioActivity.AdsHelper adsHelper = new MivorioActivity.AdsHelper();

    /**
     * Copies the asset at a position into a caption-independent public pictures folder under a
     * name that does not collide. It then asks the media scanner to index the copy and returns its
     * file URI, or null when the position has no path or the copy fails. With isWallpaper the base
     * name becomes "wallpaper" and the asset's extension is kept, so sky.png is written as
     * wallpaper.png, or as wallpaper1.png if that file exists.
     */
    private Uri exportPhotoFile(int position, boolean isWallpaper) {
        final String path = getPhotoPath(position);
        if(path != "") {
            final Uri assetUri = Uri.parse(path);
            if(assetUri != null) {
                final String lastSegment = assetUri.getLastPathSegment();
                String fileName;
                // The extension includes its dot, e.g. ".png". The last path segment must contain
                // a dot, since lastIndexOf would return -1 and substring(-1) throws.
                String fileExtension = lastSegment.substring(lastSegment.lastIndexOf("."));

                if(isWallpaper) {
                    fileName = lastSegment;
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                    else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else {
                    fileName = lastSegment;
                    if(fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File targetDir;
                // API 8 and later use the public Pictures directory; older releases build the same
                // location from the external storage root.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Clash Wallpapers HD");
                }
                else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Clash Wallpapers HD");
                }

                if(!targetDir.exists()) {
                    // The result of mkdirs is not checked. If the folder cannot be made, opening
                    // the output stream throws inside the copy and the method returns null.
                    targetDir.mkdirs();
                }

                String targetFile = targetDir.getAbsolutePath();
                if(targetFile != null) {
                    targetFile = makeUniqueFileUri(targetFile, fileName, fileExtension);
                }

                Uri fileUri = null;
                File file = null;
                if(targetFile != null) {
                    fileUri = Uri.parse(targetFile);
                    if(fileUri != null) {
                        file = new File(fileUri.getPath());
                    }
                }

                if(file != null) {
                    try {
                        // openFd only works on assets stored uncompressed in the package. A
                        // compressed asset makes it throw IOException, which ends in the null
                        // return.
                        copyAssetToFile(getResources().getAssets().openFd(path), file);
                        // Once the scanner has indexed the copy, the gallery can list it and the
                        // media-store lookup in setAsWallpaper can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed copy may leave a partial file behind.
                        file.delete();
                    }
                }
                // Reached after a failed copy, which gives no URI.
                return null;
            }
        }
        return null;
    }

    private static String makeUniqueFileUri(String folder, String baseFileName, String fileExtension) {
        String attemptedFileName = baseFileName + fileExtension;
        int uniqueCount = 0;
        File checkFile = new File(folder, attemptedFileName);
        while(checkFile.exists()) {
            attemptedFileName = baseFileName + ++uniqueCount + fileExtension;
            checkFile = new File(folder, attemptedFileName);
        }
        return "file://" + folder + File.separator + attemptedFileName;
    }

    /**
     * Positions outside 0..count-1 are ignored. instantiateItem returns the existing fragment for
     * the position when one is attached, and as a side effect records it in fragmentRefs.
     */
    private void applyFragmentState(int position, boolean visible, boolean animate) {
        if(position >= 0 && position < pagerAdapter.getCount()) {
            final PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);
            if(fragment != null) {
                fragment.setCaptionVisible(visible, animate);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // While dragging, both the page at position and the one entering from the right get the
        // current caption state without animation. Position + 1 past the last page is rejected by
        // the range check.
        applyFragmentState(position, captionsShown, false);
        applyFragmentState(position + 1, captionsShown, false);
    }

    /**
     * Streams the asset into the destination in 8 KB chunks. An IOException is printed and
     * rethrown so the caller can delete the partial file. Both streams are closed in finally, the
     * input first, and an exception while closing replaces one thrown by the copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destination) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(afd.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destination));
            int bytesRead;
            while((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if(inputStream != null) {
                    inputStream.close();
                }
                if(outputStream != null) {
                    outputStream.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Each newly selected page is brought into line with the current caption flag.
        viewPager.activeItem = null;
        applyFragmentState(position, captionsShown, false);
    }

    @Override
    protected final boolean isContentAdEnabled() {
        return true;
    }

    /**
     * Builds a chooser that sends the photo as image/jpeg through the app's content provider,
     * using the provider authority followed by the asset path. Returns null when sharing is off or
     * the position has no path.
     */
    private Intent createShareIntent(int imageIndex) {
        if(shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");

            final String imagePath = getPhotoPath(imageIndex);
            if(imagePath != "") {
                // The receiving app reads the asset through the provider, so no file is exported
                // for sharing.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev708064.app765943.provider.FileAssetProvider/" + imagePath));
            }
            else {
                shareIntent = null;
            }
            if(shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getScreenName() {
        return "Photo";
    }

    @Override
    protected final String getActionBarTitle() {
        return getString(R.string.Gallery134802_activity_title);
    }

    @Override
    protected final boolean isAdEnabled() {
        return adsHelper.isEnabled(this, "none");
    }

    /**
     * For a position inside the array, returns the asset path with the gallery folder prefix; for
     * any other position it returns the empty string, which callers test for.
     */
    private String getPhotoPath(int position) {
        final String[] photoFiles = getResources().getStringArray(R.array.Gallery134802_photo_files);
        if(position >= 0 && position < photoFiles.length && photoFiles[position] != "") {
            return "Gallery134802/gallery_765943_708064_134802/" + photoFiles[position];
        }
        return "";
    }

    /**
     * On API 9 and later, or when the helper asks for a chooser, the photo is exported and given a
     * media-store content URI, which is offered to an ACTION_ATTACH_DATA chooser. If no activity
     * handles the chooser, the helper's fallback runs if it has one; otherwise the asset is
     * streamed straight into WallpaperManager. Older releases skip straight to that direct write.
     */
    private void setAsWallpaper(int photoIndex) {
        if (!wallpaperEnabled) {
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useChooser()) {
            final String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                final Uri photoUri = exportPhotoFile(photoIndex, wallpaperEnabled);
                // A failed export ends the attempt here with a failure toast.
                if (photoUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                final File photoFile = new File(photoUri.getPath());
                final String filePath = photoFile.getAbsolutePath();
                final ContentResolver resolver = getContentResolver();
                final String[] projection = {MediaStore.Images.Media._ID};
                final String selection = MediaStore.Images.Media.DATA + "=? ";
                final String[] selectionArgs = {filePath};
                final Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                Uri contentUri = null;

                // Looks up an existing media-store row for the exported file by its absolute DATA
                // path. If the scanner has not indexed the file yet and the file exists, a row is
                // inserted directly so a content URI is still available.
                Cursor cursor = resolver.query(queryUri, projection, selection, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // The row id is appended to the images collection URI; id 42 gives
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (photoFile.exists()) {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                boolean startedActivity = false;

                if (contentUri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(contentUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant lets the chosen app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chooser);
                        startedActivity = true;
                    } catch (ActivityNotFoundException ex) {
                    }

                    // No activity handled the chooser; fall back to other ways of setting the wallpaper
                    if (!startedActivity && WallpaperHelper.hasFallback()) {
                        WallpaperHelper.runFallback(this);
                        startedActivity = true;
                    }

                    if (!startedActivity) {
                        try {
                            if (photoPath != "") {
                                try {
                                    // Set before setStream so the wallpaper-changed broadcast
                                    // shows the success toast. It is reset on failure so that a
                                    // later, unrelated change shows no toast.
                                    wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                } catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException npe) {
                        }
                    }
                }
            }
        }
        else {
            // Older devices set the wallpaper directly from the asset
            final String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                try {
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected final void setMainLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected final int getThemeResource() {
        int superTheme = super.getThemeResource();
        // The unpinned detail themes are swapped for their pinned counterparts; any other theme
        // passes through unchanged.
        if(superTheme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if(superTheme == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return superTheme;
    }

    /**
     * With write-storage permission already granted, the wallpaper is set at once. Otherwise
     * either a rationale dialog is shown, whose OK button requests the permission, or the
     * permission is requested directly, and onRequestPermissionsResult finishes the job. Cancel
     * ends the flow without setting anything.
     */
    private void requestWriteStoragePermission() {
        permissionRequestCode = 2;

        int permissionStatus = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(viewPager.getCurrentItem());
        } else {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String dialogMessage = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery134802_Content.this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(this)
                        .setMessage(dialogMessage)
                        .setPositiveButton(android.R.string.ok, dialogClick)
                        .setNegativeButton(android.R.string.cancel, dialogClick)
                        .create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{ android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
        }
    }

    @Override
	public final void loadContentAd() {
		super.loadContentAd();

		// The base content-ad setup runs first; then the banner is placed in the content ad
		// layout, the same one onCreate fills.
		final LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        AdManager.showBannerAd(this, adLayout, AdConfig.Placement.CONTENT);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int imageIndex = viewPager.getCurrentItem();
        if(imageIndex != -1) {
            // Group ids match those given in onCreateContextMenu: 1 starts the wallpaper
            // permission flow, 3 shares, and 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        requestWriteStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if(shareEnabled) {
                        final Intent shareIntent = createShareIntent(imageIndex);
                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupContent();

        // A saved state whose key is missing gives true, while a fresh start uses captionsEnabled.
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;
        captionManager = CaptionManager.getInstance(this);

        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered for the activity's lifetime so the success toast can
        // appear; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        // Converts 16 dp to pixels for the screen density, e.g. 32 px at density 2.0.
        viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Opens at the position passed as "index_position" in the launching intent. Missing extras
        // or -1 leave the pager on its first page.
        if(useIntentIndex) {
            int index = -1;
            final Bundle extra = getIntent().getExtras();
            if(extra != null) {
                index = extra.getInt("index_position", -1);
            }
            if(index != -1) {
                viewPager.setCurrentItem(index, false);
            }
        }

        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);

        AdManager.showBannerAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Only the group id tells the items apart in onContextItemSelected; every item id is 0.
        if(wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if(shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if(menu != null) {
            if(!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if(!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if(shareEnabled) {
            // The share item is added in code with id R.id.share, so onOptionsItemSelected handles
            // it like the inflated items.
            final MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if(shareItem != null) {
                // Keeps share in the action bar.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int selectedItem = item.getItemId();
        switch(selectedItem) {
            case R.id.captions:
                // The shared flag is flipped first and the current page animates to it. Other live
                // pages follow without animation, and pages built later read the flag in getItem.
                captionsShown = !captionsShown;
                final int currentIndex = viewPager.getCurrentItem();
                applyFragmentState(currentIndex, captionsShown, true);

                for(int i = 0; i < pagerAdapter.getCount(); i++){
                    // Only update fragments that are still alive; do not create new ones
                    Fragment fragment = null;
                    final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if(ref != null) {
                        fragment = ref.get();
                    }
                    final PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if(i != currentIndex && photoFragment != null) {
                        photoFragment.setCaptionVisible(captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                requestWriteStoragePermission();
                return true;
            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The literal 2 matches permissionRequestCode. The wallpaper is taken from the page that
        // is current when the result arrives, and a denial ends silently.
        if(requestCode == 2) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(viewPager.getCurrentItem());
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null ) {
            // This runs after onCreate, so the restored value is kept; a missing key gives true.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Saved under "CaptionState", which onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
