/*
 * Base for interstitial ad helpers. Subclasses load and show the ad and report a state code.
 * showOrRun stores a caller's action, and the state decides whether it runs before the ad is
 * shown, after it, or when the activity pauses or resumes around it. runPendingAction clears the
 * action after running it, so a later pause or resume does not run it again. Static fields hold
 * audio state that the nested receiver updates from player broadcasts.
 */
package com.mivorio.dev708064.app765943;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    /**
     * On a Paused state while awaitingResume is set, stores the item carried by the intent in
     * currentItem and clears the flag. valueOf throws if the extra names no State constant.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("".equals(intent.getAction())) {
                    final AudioPlayer.State state = AudioPlayer.State.valueOf(intent.getStringExtra(""));
                    switch (state) {
                        case Paused:
                            if(awaitingResume)
                            {
                                InterstitialHelperBase.currentItem = intent.getParcelableExtra("");
                                awaitingResume = false;
                            }
                        case Playing:
                        case Preparing:
                        case Stopped:
                            break;
                    }
                }
            }
        }
    }

    private Runnable pendingAction = null;
    boolean enabled = true;
    static AudioItem currentItem;
    static boolean awaitingResume = false;
    static AudioServiceReceiver audioReceiver = null;
    static Context appContext = null;

    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract boolean isReady();

    protected abstract boolean showInterstitial(Activity activity);

    /**
     * With RUN_BEFORE_SHOW the action runs at once. If the ad cannot be shown, or the state is
     * RUN_AFTER_SHOW, it runs now; this does nothing if it has already run. Otherwise it waits for
     * onPaused or onResumed. The result is canShow()'s answer.
     */
    public final boolean showOrRun(Runnable action) {
        pendingAction = action;
        if(getState() == InterstitialState.RUN_BEFORE_SHOW) {
            runPendingAction();
            AdManager.onInterstitialFinished();
        }
        final boolean shown = canShow();
        if(!shown || getState() == InterstitialState.RUN_AFTER_SHOW){
            runPendingAction();
            AdManager.onInterstitialFinished();
        }
        return shown;
    }

    protected abstract int getState();

    protected abstract boolean isLoaded();

    protected abstract boolean canShow();

    protected abstract void loadAd();

    protected void onHidden() {
    }

    /**
     * AdManager is told the interstitial finished whatever the state; the action runs only in the
     * two pause states.
     */
    protected final void onPaused() {
        if(getState() == InterstitialState.RUN_ON_PAUSE || getState() == InterstitialState.RUN_ON_PAUSE_OR_RESUME) {
            runPendingAction();
        }
        AdManager.onInterstitialFinished();
    }

    protected final void onResumed() {
        // RUN_ON_PAUSE_OR_RESUME runs here too; an action already run in onPaused was cleared, so
        // it does not repeat.
        if(getState() == InterstitialState.RUN_ON_PAUSE_OR_RESUME) {
            runPendingAction();
        }
        AdManager.onInterstitialFinished();
    }
}
