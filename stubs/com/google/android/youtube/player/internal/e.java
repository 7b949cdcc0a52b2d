// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, which no registry
// here serves): a plain video-player stand-in that lets the code run; it plays nothing.
// The embedded player behind a YouTubePlayer: a sets the player style by name, b loads a video at
// a start time in milliseconds.
package com.google.android.youtube.player.internal;

import android.os.RemoteException;

public interface e {
    void a(String playerStyle) throws RemoteException;

    void b(String videoId, int timeMillis) throws RemoteException;
}
