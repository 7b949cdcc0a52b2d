/*
 * Binds a click to one of two static handlers of a request-system-access fragment. The
 * constructor's selector decides which, and the choice never changes because the field is final.
 */
package app.ui.support;

import android.view.View;

import com.dalvaza.installer.view.support.RequestSystemAccessFragment;

public final class RequestSystemAccessClickListener implements View.OnClickListener {

    public final int selector;
    public final RequestSystemAccessFragment fragment;
    public RequestSystemAccessClickListener(RequestSystemAccessFragment requestSystemAccessFragment, int i) {
        this.selector = i;
        this.fragment = requestSystemAccessFragment;
    }
    public final void onClick(View view) {
        switch (selector) {
            case 0:
                RequestSystemAccessFragment.f(fragment, view);
                break;
            // Every selector except 0 uses g.
            default:
                RequestSystemAccessFragment.g(fragment, view);
        }
    }
}
