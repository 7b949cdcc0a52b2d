// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, which no registry
// here serves): a plain video-player stand-in that lets the code run; it plays nothing.
// The unchecked exception a failed player call is rethrown as.
package com.google.android.youtube.player.internal;

public final class q extends IllegalStateException {
    public q(Throwable cause) {
        super(cause);
    }
}
