/*
 * Robolectric tests of the gallery screen, run with native graphics so decoded photos have real
 * pixels. They check the first page's title, caption and colour at launch; that index_position
 * chooses the starting page; that a fake drag moves to the next page and restores its caption
 * state; and that the captions item turns every page's caption on or off, fading only the visible
 * page. They also check that the off state survives recreation.
 */
package com.mivorio.dev708064.app765943;

import static com.mivorio.dev708064.app765943.GalleryScreen.currentPage;
import static com.mivorio.dev708064.app765943.GalleryScreen.launch;
import static com.mivorio.dev708064.app765943.GalleryScreen.page;
import static com.mivorio.dev708064.app765943.GalleryScreen.photo;
import static com.mivorio.dev708064.app765943.GalleryScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** The photo's middle has the colour of its shape, give or take the JPEG's loss. */
    private static void assertShapeColor(int expected, View page) {
        final Bitmap bitmap = photo(page);
        // Takes the centre pixel, which lies inside the shape whatever the photo's size.
        final int actual = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // shift 0, 8 and 16 pick blue, green and red; alpha is not checked. Each channel may be
        // off by 12, so for 0xD32F2F a red of 0xC7 to 0xDF still passes.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 12);
        }
    }

    private static boolean shown(View page) {
        // Only VISIBLE counts as shown; GONE and INVISIBLE both count as hidden.
        return page.findViewById(R.id.photo_caption).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchShowsTheFirstPhotoWithItsTitleAndCaption() throws Exception {
        final Gallery134802_Content activity = launch(null).get();
        final View page = currentPage(activity);
        assertEquals("Gallery", activity.getSupportActionBar().getTitle());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals("Red circle", text(page, R.id.photo_title));
        assertEquals("A red circle on white.", text(page, R.id.photo_caption));
        // 0xD32F2F is the circle's red, checked at the centre of the first photo.
        assertShapeColor(0xD32F2F, page);
    }

    @Test
    public void indexPositionChoosesTheStartingPhoto() throws Exception {
        assertEquals("Green square", text(currentPage(launch(1).get()), R.id.photo_title));
        // A negative position falls back to the first page instead of failing.
        assertEquals(0, launch(-1).get().viewPager.getCurrentItem());
    }

    @Test
    public void swipingShowsTheNextPhotoAndAppliesTheCaptionState() throws Exception {
        final Gallery134802_Content activity = launch(null).get();
        // Waits for the first page, so the pager has laid out and built page 1 before its caption
        // is changed.
        currentPage(activity);
        // The next page out of step with the screen's state: scrolling brings it back.
        activity.pagerAdapter.fragmentRefs.get(1).get().getView().findViewById(R.id.photo_caption).setVisibility(View.VISIBLE);

        final PhotoViewPager pager = activity.viewPager;
        pager.beginFakeDrag();
        // Drags left by 60 percent of the pager's width, more than half a page, so when released
        // it settles on page 1.
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        // Runs the settling scroll and the page-selection callbacks to the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, pager.getCurrentItem());
        final View page = currentPage(activity);
        assertEquals("Green square", text(page, R.id.photo_title));
        assertShapeColor(0x388E3C, page);
        // The caption that was forced to VISIBLE is hidden again, because selecting a page applies
        // the screen's state, which is off.
        assertFalse(shown(page));
    }

    @Test
    public void captionsItemFlipsTheCaptionsAndTheStateSurvivesRecreation() throws Exception {
        final ActivityController<? extends Gallery134802_Content> controller = launch(null);
        Gallery134802_Content activity = controller.get();
        // Captions are not enabled, so the options menu offers no captions item.
        final MenuBuilder menu = new MenuBuilder(activity);
        // The menu is filled straight from the activity, so no toolbar has to be drawn.
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));

        final View current = currentPage(activity);
        final View next = page(activity, 1);
        assertFalse(shown(current));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        // The visible page fades in, while the off-screen page switches without animation.
        assertTrue(shown(current));
        assertNotNull(current.findViewById(R.id.photo_caption).getAnimation());
        assertTrue(shown(next));
        assertNull(next.findViewById(R.id.photo_caption).getAnimation());

        // A second press turns the captions off again.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        assertFalse(shown(current));

        // A saved state without the key would show the captions.
        activity = controller.recreate().get();
        assertFalse(shown(currentPage(activity)));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.captions));
        // After recreation the toggle still starts from off, so one press shows the captions.
        assertTrue(shown(currentPage(activity)));
    }
}
