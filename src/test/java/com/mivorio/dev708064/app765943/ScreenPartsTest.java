/*
 * Robolectric tests of the parts around the photos: the hidden content-ad slot, the texture limits
 * that MaxTextureSizeLinearLayout records and the pages use to clamp photo size, when
 * InterstitialHelperBase's showOrRun runs its action for each InterstitialState, and the audio
 * receiver clearing a flag when playback pauses. action counts its runs in runs[0]. TextureLimits
 * is static, so restoreLimits puts the 2048 defaults back after every test, and later tests decode
 * photos at full size.
 */
package com.mivorio.dev708064.app765943;

import static com.mivorio.dev708064.app765943.GalleryScreen.currentPage;
import static com.mivorio.dev708064.app765943.GalleryScreen.launch;
import static com.mivorio.dev708064.app765943.GalleryScreen.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenPartsTest {

    /** An ad network's helper as the tests set it: canShow and the state are theirs to choose. */
    private static final class Helper extends InterstitialHelperBase {
        final int state;
        final boolean canShow;

        Helper(int state, boolean canShow) {
            this.state = state;
            this.canShow = canShow;
        }

        /**
         * Always loaded and ready, so only canShow decides whether an ad is shown.
         */
        @Override protected boolean isReady() { return true; }
        @Override protected boolean showInterstitial(Activity activity) { return canShow; }
        @Override protected int getState() { return state; }
        @Override protected boolean isLoaded() { return true; }
        @Override protected boolean canShow() { return canShow; }
        @Override protected void loadAd() { }
    }

    /**
     * A one-element array, so the anonymous Runnable can change the count; JUnit makes a new test
     * instance for each test, so it starts at 0.
     */
    private final int[] runs = new int[1];
    private final Runnable action = new Runnable() {
        @Override
        public void run() {
            runs[0]++;
        }
    };

    @After
    public void restoreLimits() {
        // Restores the defaults after every test, including one that failed before its own checks
        // ended.
        TextureLimits.maxBitmapWidth = 2048;
        TextureLimits.maxBitmapHeight = 2048;
    }

    @Test
    public void theContentAdSlotStaysHiddenForAScreenWithoutAds() throws Exception {
        final Gallery134802_Content activity = launch(null).get();
        final View slot = activity.findViewById(R.id.contentAdLayout);
        assertEquals(View.GONE, slot.getVisibility());
        // With the slot gone, the pager fills the full height of the slot's parent.
        assertEquals(((View)slot.getParent()).getHeight(), activity.viewPager.getHeight());

        // The slot is forced visible to show that loadContentAd hides it again for a screen whose
        // ad network is off.
        slot.setVisibility(View.VISIBLE);
        activity.loadContentAd();
        assertEquals(View.GONE, slot.getVisibility());
    }

    @Test
    public void theFirstHardwareDrawRecordsTheTextureLimitsAndThePagesKeepToThem() throws Exception {
        final MaxTextureSizeLinearLayout layout = new MaxTextureSizeLinearLayout(RuntimeEnvironment.getApplication(), null);
        // A plain software canvas: the limits stay at 2048, yet the layout still stops drawing
        // after its first draw.
        layout.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertEquals(2048, TextureLimits.maxBitmapWidth);
        assertTrue(layout.willNotDraw());

        final MaxTextureSizeLinearLayout accelerated = new MaxTextureSizeLinearLayout(RuntimeEnvironment.getApplication(), null);
        // A canvas that claims hardware acceleration with a limit of 120 by 90, which the layout
        // records.
        accelerated.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
            @Override public boolean isHardwareAccelerated() { return true; }
            @Override public int getMaximumBitmapWidth() { return 120; }
            @Override public int getMaximumBitmapHeight() { return 90; }
        });
        assertEquals(120, TextureLimits.maxBitmapWidth);
        assertEquals(90, TextureLimits.maxBitmapHeight);
        assertTrue(accelerated.willNotDraw());

        // A fresh launch now decodes its photo no larger than 120 by 90.
        final Bitmap bitmap = photo(currentPage(launch(null).get()));
        assertTrue(bitmap.getWidth() <= 120 && bitmap.getHeight() <= 90);
    }

    @Test
    public void showOrRunRunsTheActionOnceAtThePointItsStateGives() {
        // The counter is static and shared with other tests, so only its change from here on is
        // checked.
        final int finished = AdManager.finishedInterstitials;
        // Before showing: at once, even when the ad shows.
        Helper helper = new Helper(InterstitialState.RUN_BEFORE_SHOW, true);
        assertTrue(helper.showOrRun(action));
        assertEquals(1, runs[0]);
        helper.onPaused();
        helper.onResumed();
        assertEquals(1, runs[0]);
        // The three calls above together raise the shared counter by three.
        assertEquals(finished + 3, AdManager.finishedInterstitials);

        // After showing: once the ad is shown.
        assertTrue(new Helper(InterstitialState.RUN_AFTER_SHOW, true).showOrRun(action));
        assertEquals(2, runs[0]);

        // Nothing to show: at once, whatever the state.
        assertFalse(new Helper(InterstitialState.RUN_ON_PAUSE, false).showOrRun(action));
        assertEquals(3, runs[0]);

        // On pause, and not again on resume.
        helper = new Helper(InterstitialState.RUN_ON_PAUSE, true);
        assertTrue(helper.showOrRun(action));
        assertEquals(3, runs[0]);
        // A resume before any pause runs nothing.
        helper.onResumed();
        assertEquals(3, runs[0]);
        helper.onPaused();
        helper.onResumed();
        // The pause ran the action once, and the resume after it added nothing, so the count is 4.
        assertEquals(4, runs[0]);

        // On pause or resume, whichever comes first.
        helper = new Helper(InterstitialState.RUN_ON_PAUSE_OR_RESUME, true);
        helper.showOrRun(action);
        helper.onResumed();
        helper.onPaused();
        // The resume came first and ran the action; the pause after it added nothing.
        assertEquals(5, runs[0]);
    }

    @Test
    public void thePausedStateClearsAwaitingResumeOnce() {
        final InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
        // awaitingResume and currentItem are static, so the receiver instance changes state shared
        // by the whole class.
        InterstitialHelperBase.awaitingResume = true;
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", AudioPlayer.State.Playing.name()));
        // A Playing state leaves the flag as it was.
        assertTrue(InterstitialHelperBase.awaitingResume);

        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", AudioPlayer.State.Paused.name()));
        // Paused clears both the flag and the current item.
        assertFalse(InterstitialHelperBase.awaitingResume);
        assertNull(InterstitialHelperBase.currentItem);
    }
}
