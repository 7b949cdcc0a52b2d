/*
 * Forwards a compound button's checked-state change to LiveStatusFragment. It passes the fragment,
 * the button and the new checked value to one of two static handlers picked by kind.
 */
package app.livestatus.callbacks;

import android.widget.CompoundButton;

import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment;

public final class LiveStatusCheckedListener implements CompoundButton.OnCheckedChangeListener {
    // selects which callback onCheckedChanged() dispatches to
    public final int kind;
    public final LiveStatusFragment fragment;

    public LiveStatusCheckedListener(LiveStatusFragment liveStatusFragment, int i) {
        this.kind = i;
        this.fragment = liveStatusFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        LiveStatusFragment liveStatusFragment = this.fragment;
        // Kind 0 goes to onAutoUpdateToggled. Every other value goes to onOptionToggled, so an
        // unexpected kind reaches that handler instead of failing.
        switch (i) {
            case 0:
                LiveStatusFragment.onAutoUpdateToggled(liveStatusFragment, compoundButton, z);
                return;
            default:
                LiveStatusFragment.onOptionToggled(liveStatusFragment, compoundButton, z);
                return;
        }
    }
}
