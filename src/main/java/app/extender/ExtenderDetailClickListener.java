/*
 * Routes clicks from views of an ExtenderDetailFragment to one of three static handlers on that
 * fragment. The handler is fixed by an integer at construction, so a single listener class can be
 * attached to several buttons, and the fragment and clicked view pass through unchanged.
 */
package app.extender;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.extender.ExtenderDetailFragment;

public final class ExtenderDetailClickListener implements View.OnClickListener {
    /**
     * 0 selects onViewClicked and 1 selects onDoneClicked. Every other value selects
     * onDoNotConnectClicked, so an out-of-range id acts as the do-not-connect button.
     */
    public final int classId;
    public final ExtenderDetailFragment fragment;

    public ExtenderDetailClickListener(ExtenderDetailFragment extenderDetailFragment, int i) {
        this.classId = i;
        this.fragment = extenderDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        ExtenderDetailFragment extenderDetailFragment = this.fragment;
        switch (i) {
            case 0:
                ExtenderDetailFragment.onViewClicked(extenderDetailFragment, view);
                return;
            case 1:
                ExtenderDetailFragment.onDoneClicked(extenderDetailFragment, view);
                return;
            default:
                ExtenderDetailFragment.onDoNotConnectClicked(extenderDetailFragment, view);
                return;
        }
    }
}
