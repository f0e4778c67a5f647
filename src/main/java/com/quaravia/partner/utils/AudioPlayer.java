package com.quaravia.partner.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

/**
 * Plays one sound once (the ring preview in Settings).
 */
public class AudioPlayer {

    private static final String TAG = "AudioPlayer";

    private final Context mContext;
    private final Uri mUri;
    private MediaPlayer mPlayer;

    public AudioPlayer(Context context, Uri uri) {
        mContext = context.getApplicationContext();
        mUri = uri;
    }

    /**
     * Starts playing and returns this, so the caller can keep it and release it later.
     */
    public AudioPlayer play() {
        releasePlayer();
        mPlayer = MediaPlayer.create(mContext, mUri);
        if (mPlayer == null) {
            Log.e(TAG, "play: cannot play " + mUri);
        } else {
            mPlayer.start();
        }
        return this;
    }

    public void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
