/*
 * Packs one of three deferred tasks into a Runnable. A receiver object, an int and a payload are
 * stored at construction and handed to a static target chosen by the kind when run() executes.
 */
package androidx.profileinstaller;

import android.content.Context;

import com.dalvaza.installer.utils.Utility;
import com.dalvaza.installer.view.sitelisting.SystemsListFragment;
import com.google.android.gms.maps.model.LatLngBounds;

public final class a implements Runnable {
    // Selects which task this instance runs.
    public final int a;
    public final Object d;
    public final int b;
    public final Object c;

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                DeviceProfileWriter.a((DeviceProfileWriter) this.c, this.b, this.d);
                return;
            case 1:
                Utility.Companion.showMessage((Context) this.c, this.b, (String) this.d);
                return;
            // In this branch c holds the LatLngBounds and d the fragment, so the four-argument
            // constructor must get the bounds as its receiver.
            default:
                SystemsListFragment.moveCameraToBounds((LatLngBounds) this.c, (SystemsListFragment) this.d, this.b);
                return;
        }
    }

    public a(int position, Object receiver, Object payload, int kind) {
        this.a = kind;
        this.c = receiver;
        this.d = payload;
        this.b = position;
    }

    /**
     * Shortcut for kind 0 that stores the writer as the receiver.
     */
    public a(DeviceProfileWriter deviceProfileWriter, int position, Object payload) {
        this.a = 0;
        this.c = deviceProfileWriter;
        this.b = position;
        this.d = payload;
    }
}
