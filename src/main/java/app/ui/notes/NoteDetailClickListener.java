/*
 * Forwards a view click to one of two static handlers on a note detail fragment, picked by the
 * selector given at construction.
 */
package app.ui.notes;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NoteDetailFragment;

public final class NoteDetailClickListener implements View.OnClickListener {
    public final int selector;
    public final NoteDetailFragment fragment;
    public NoteDetailClickListener(NoteDetailFragment noteDetailFragment, int i) {
        this.selector = i;
        this.fragment = noteDetailFragment;
    }
    public final void onClick(View view) {
        // Only 0 reaches d, and every other value, such as 1 or -1, goes to e.
        switch (selector) {
            case 0:
                NoteDetailFragment.d(fragment, view);
                break;
            default:
                NoteDetailFragment.e(fragment, view);
        }
    }
}
