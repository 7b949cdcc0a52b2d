// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, which no registry
// here serves): a plain video-player stand-in that lets the code run; it plays nothing.
// A player and its callbacks.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    void loadVideo(String videoId, int timeMillis);

    void release();
}
