/*
 * Hands each observed value, together with the fragment, to one of three static
 * request-system-access handlers chosen by the selector. Selector 0 and the default cast the value
 * to String, and 1 casts it to Boolean. An instance must therefore observe a source of the
 * matching type, or the cast fails.
 */
package app.ui.support;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.support.RequestSystemAccessFragment;

public final class RequestSystemAccessObserver implements Observer {
    public final int selector;
    public final RequestSystemAccessFragment fragment;
    public RequestSystemAccessObserver(RequestSystemAccessFragment requestSystemAccessFragment, int i) {
        this.selector = i;
        this.fragment = requestSystemAccessFragment;
    }
    public final void onChanged(Object obj) {
        switch (selector) {
            case 0:
                RequestSystemAccessFragment.h(fragment, (String) obj);
                break;
            case 1:
                RequestSystemAccessFragment.d(fragment, (Boolean) obj);
                break;
            default:
                RequestSystemAccessFragment.e(fragment, (String) obj);
        }
    }
}
