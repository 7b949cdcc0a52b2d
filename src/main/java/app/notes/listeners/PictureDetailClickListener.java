/*
 * Sends a click to PictureDetailFragment's edit or delete handler, picked by the selector given at
 * construction.
 */
package app.notes.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PictureDetailFragment;

public final class PictureDetailClickListener implements View.OnClickListener {
    /**
     * For selector value of 0, implementation is
     * {@link PictureDetailFragment#onEditClick(PictureDetailFragment, View)}.
     * For any other selector value, implementation is
     * {@link PictureDetailFragment#onDeleteClick(PictureDetailFragment, View)}.
     */
    public final int selector;
    public final PictureDetailFragment fragment;

    public PictureDetailClickListener(PictureDetailFragment pictureDetailFragment, int i) {
        this.selector = i;
        this.fragment = pictureDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.selector;
        PictureDetailFragment pictureDetailFragment = this.fragment;
        // Any value other than 0, such as 2, reaches the delete handler; an unexpected selector
        // raises no error.
        switch (i) {
            case 0:
                PictureDetailFragment.onEditClick(pictureDetailFragment, view);
                return;
            default:
                PictureDetailFragment.onDeleteClick(pictureDetailFragment, view);
                return;
        }
    }
}
