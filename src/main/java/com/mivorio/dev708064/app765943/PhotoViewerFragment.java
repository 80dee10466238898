/*
 * Builds one gallery page from its arguments: a title, a caption, and a photo that Glide loads
 * from the app's assets. newInstance stores the path, title, caption and caption state in the
 * argument Bundle and hands over the shared CaptionManager. onCreateView reads them back, applies
 * the caption state without animation, and registers the photo for the context menu.
 * setCaptionVisible writes the new state into the arguments before it touches the view, so a page
 * whose view does not exist yet, or a page rebuilt later, starts in the latest state.
 */
package com.mivorio.dev708064.app765943;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * One page of the photo screen: the asset photo with its title, and its caption, which
 * CaptionManager shows or hides. Everything it shows is kept in its arguments, so the fragment
 * manager can recreate it.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private CaptionManager captionManager;
    private TextView caption;

    /**
     * captionManager is a plain field and is not kept when the fragment manager rebuilds the
     * fragment; onCreateView fetches the singleton in that case.
     */
    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionVisible, CaptionManager captionManager) {
        final Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        final PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.captionManager = captionManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.photo_page, container, false);
        ((TextView)view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        caption = view.findViewById(R.id.photo_caption);
        caption.setText(args.getString(ARG_CAPTION));
        if (captionManager == null) {
            // Recreated by the fragment manager, which only keeps the arguments.
            captionManager = CaptionManager.getInstance(getActivity());
        }
        // No fade here: a page that has just been built shows its state at once.
        captionManager.setCaptionVisible(caption, args.getBoolean(ARG_CAPTION_VISIBLE), false);

        final ImageView photo = view.findViewById(R.id.photo);
        // A long press on the photo opens the activity's context menu, which offers the share and
        // wallpaper entries.
        registerForContextMenu(photo);
        // The decoded photo fits the view, and never exceeds what the hardware canvas can draw.
        Glide.with(this).load("file:///android_asset/" + args.getString(ARG_PATH)).fitCenter().into(new GlideDrawableImageViewTarget(photo) {
            @Override
            public void getSize(final SizeReadyCallback callback) {
                super.getSize(new SizeReadyCallback() {
                    @Override
                    public void onSizeReady(int width, int height) {
                        // Clamps each side on its own. With limits of 120 by 90 and a view of 1080
                        // by 1920, Glide is asked for 120 by 90, and fitCenter keeps the aspect
                        // ratio inside that box.
                        callback.onSizeReady(Math.min(width, TextureLimits.maxBitmapWidth), Math.min(height, TextureLimits.maxBitmapHeight));
                    }
                });
            }
        });
        return view;
    }

    public void setCaptionVisible(boolean visible, boolean animate) {
        // The state is stored even when there is no view yet, so onCreateView applies it later and
        // a rebuilt fragment keeps it.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        // caption is null until onCreateView has run; once it is set, captionManager has been set
        // too, either by newInstance or by onCreateView.
        if (caption != null) {
            captionManager.setCaptionVisible(caption, visible, animate);
        }
    }
}
