/*
 * Sends clicks on LocationAccessFragment's buttons to one of two static handlers on that fragment,
 * with the choice fixed by an integer at construction. The clicked view is forwarded unchanged.
 */
package app.postlogin;

import android.view.View;

import com.dalvaza.installer.view.postloginsetup.LocationAccessFragment;

public final class LocationAccessClickListener implements View.OnClickListener {
    /**
     * 0 picks onDoNotConnectClicked, and every other value, including negatives, picks
     * onDoneClicked.
     */
    public final int classId;
    public final LocationAccessFragment fragment;

    public LocationAccessClickListener(LocationAccessFragment locationAccessFragment, int i) {
        this.classId = i;
        this.fragment = locationAccessFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        LocationAccessFragment locationAccessFragment = this.fragment;
        switch (i) {
            case 0:
                LocationAccessFragment.onDoNotConnectClicked(locationAccessFragment, view);
                return;
            default:
                LocationAccessFragment.onDoneClicked(locationAccessFragment, view);
                return;
        }
    }
}
