// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, which no registry
// here serves): a plain video-player stand-in that lets the code run; it plays nothing.
// The player handed to the listener: it keeps the style and the video it was told to load.
package com.google.android.youtube.player.internal;

import android.os.RemoteException;

import com.google.android.youtube.player.YouTubePlayer;

public final class s implements YouTubePlayer {
    private String playerStyle = PlayerStyle.DEFAULT.name();
    private String videoId;
    private int startMillis;

    public final e b = new e() {
        @Override
        public void a(String style) {
            playerStyle = style;
        }

        @Override
        public void b(String id, int timeMillis) {
            videoId = id;
            startMillis = timeMillis;
        }
    };

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        try {
            b.a(style.name());
        } catch (RemoteException e) {
            throw new q(e);
        }
    }

    @Override
    public void loadVideo(String id, int timeMillis) {
        try {
            b.b(id, timeMillis);
        } catch (RemoteException e) {
            throw new q(e);
        }
    }

    @Override
    public void release() {
        videoId = null;
    }

    public String getPlayerStyle() {
        return playerStyle;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getStartMillis() {
        return startMillis;
    }
}
