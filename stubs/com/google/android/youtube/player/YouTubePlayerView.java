// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, which no registry
// here serves): a plain video-player stand-in that lets the code run; it plays nothing.
// The view of a player. Field c initializes the view's player: it hands a new player to the
// listener (the stand-in has no service that could refuse the key).
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.youtube.player.internal.s;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** Initializes a player for a view. */
    public interface b {
        void a(YouTubePlayerView view, String developerKey, YouTubePlayer.OnInitializedListener listener);
    }

    public final b c;
    private s player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        c = (view, developerKey, listener) -> {
            boolean restored = view.player != null;
            if (view.player == null) {
                view.player = new s();
            }
            listener.onInitializationSuccess(view, view.player, restored);
        };
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            throw new IllegalArgumentException("Developer key cannot be null or empty");
        }
        c.a(this, developerKey, listener);
    }
}
