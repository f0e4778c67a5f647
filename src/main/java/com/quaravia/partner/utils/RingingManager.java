package com.quaravia.partner.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays the new-trip ring, looping, until stopRing() (the request is accepted, refused or
 * times out). The ring is the raw resource chosen in Settings (pref tp_new_tr1pp_ring).
 */
public class RingingManager {

    private static final String TAG = "RingingManager";
    private static final String DEFAULT_RING = "new_trip_ring_default";

    private static MediaPlayer sPlayer;

    /**
     * A second call while ringing does nothing, so rings never stack.
     */
    public static synchronized void startRing(Context context) {
        if (sPlayer != null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        String ringName = Prefs.with(appContext).getString("tp_new_tr1pp_ring", null);
        if (AppUtil.isNullOrEmpty(ringName)) {
            ringName = DEFAULT_RING;
        }
        int resId = appContext.getResources().getIdentifier(ringName, "raw", appContext.getPackageName());
        if (resId == 0) {
            // The stored ring may have been removed in a newer build.
            resId = appContext.getResources().getIdentifier(DEFAULT_RING, "raw", appContext.getPackageName());
        }
        if (resId == 0) {
            Log.e(TAG, "startRing: no ring resource " + ringName);
            return;
        }
        MediaPlayer player = MediaPlayer.create(appContext, resId);
        if (player == null) {
            Log.e(TAG, "startRing: cannot play " + ringName);
            return;
        }
        player.setLooping(true);
        player.start();
        sPlayer = player;
    }

    public static synchronized void stopRing() {
        if (sPlayer != null) {
            try {
                sPlayer.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stopRing: " + e.getMessage());
            }
            sPlayer.release();
            sPlayer = null;
        }
    }
}
