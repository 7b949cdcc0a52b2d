/*
 * Routes a click to VideoLibraryFragmentOld, passing the captured fragment and the clicked view to
 * one of two static handlers selected by kind.
 */
package app.video.listeners;

import android.view.View;

import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragmentOld;

public final class VideoLibraryClickListener implements View.OnClickListener {
    // selects which callback onClick() dispatches to
    public final int kind;
    public final VideoLibraryFragmentOld fragment;

    public VideoLibraryClickListener(VideoLibraryFragmentOld videoLibraryFragmentOld, int i) {
        this.kind = i;
        this.fragment = videoLibraryFragmentOld;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        VideoLibraryFragmentOld videoLibraryFragmentOld = this.fragment;
        // Kind 0 handles a video item click. Any other value is treated as the back navigation
        // click, so this one class serves both kinds of view.
        switch (i) {
            case 0:
                VideoLibraryFragmentOld.onVideoItemClick(videoLibraryFragmentOld, view);
                return;
            default:
                VideoLibraryFragmentOld.onNavigationBackClick(videoLibraryFragmentOld, view);
                return;
        }
    }
}
