/*
 * Full-screen player for a support video. onCreate reads the id from the SUPPORT_VIDEO_ID extra,
 * finds the player view and initializes it with the API key resource, passing itself as the
 * listener. On success, unless the player was restored, it passes the DEFAULT style name and then
 * the stored id with 0 through the player's internal object; failure is only logged. videoID is
 * the state shared between onCreate and the success callback, so it must be set before initialize
 * is called.
 */
package com.dalvaza.installer.view.support;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.Window;

import com.dalvaza.installer.R;
import com.dalvaza.installer.model.local.preference.DevPreferencesManager;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.internal.q;
import com.google.android.youtube.player.internal.s;

import timber.log.Timber;

public final class VideoPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    public String videoID;
    public YouTubePlayerView youTubePlayerView;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevPreferencesManager pref = DevPreferencesManager.Companion.getInstance(this);
        // This window flag is set only when the dev screenshot-protection preference is on; a null
        // preferences instance skips it.
        if (pref != null && pref.getEnableScreenShotProtection()) {
            Window window = this.getWindow();
            if (window != null) {
                window.setFlags(8192, 8192);
            }

        }

        // The window feature is requested before setContentView, since Android rejects feature
        // requests made after content is set.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        this.setContentView(R.layout.activity_video_player);
        // This is null when the intent lacks the extra, and that null is still passed on in the
        // success callback.
        this.videoID = this.getIntent().getStringExtra("SUPPORT_VIDEO_ID");
        YouTubePlayerView it = (YouTubePlayerView)this.findViewById(R.id.youTubePlayer);
        this.youTubePlayerView = it;
        if (it != null) {
            YouTubePlayerView d = it;
            String youtubeKey = this.getResources().getString(R.string.google_api_key);
            // initialize fails at once if the key resource is null or empty, before the player is
            // started.
            d.initialize(youtubeKey, this);
        }

    }

    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
        // When wasRestored is true nothing is sent to the player.
        if (!wasRestored) {
            if (youTubePlayer != null) {
                YouTubePlayer.PlayerStyle style = YouTubePlayer.PlayerStyle.DEFAULT;

                s internalPlayer = (s) youTubePlayer;
                try {
                    internalPlayer.b.a(style.name());
                } catch (RemoteException e) {
                    // The RemoteException is rethrown wrapped in q, which must be unchecked here,
                    // so it propagates out of the callback.
                    throw new q((Throwable)e);
                }
            }

            if (youTubePlayer != null) {
                String videoIDFromIntent = videoID;

                s internalPlayer = (s) youTubePlayer;
                try {
                    internalPlayer.b.b(videoIDFromIntent, 0);
                } catch (RemoteException e) {
                    throw new q((Throwable)e);
                }
            }
        }

    }

    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult youTubeInitializationResult) {
        // Nothing beyond this log happens, so the activity is not finished.
        Timber.i("Youtube Player View initialization failed", new Object[0]);
    }
}
