/*
 * Forwards LiveData emissions to SystemStatusWebViewFragment, casting each value to the type of
 * the handler that kind selects.
 */
package app.livestatus.callbacks;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.livestatus.SystemStatusWebViewFragment;

public final class SystemStatusWebViewObserver implements Observer {
    // selects which callback onChanged() dispatches to
    public final int kind;
    public final SystemStatusWebViewFragment fragment;

    public SystemStatusWebViewObserver(SystemStatusWebViewFragment systemStatusWebViewFragment, int i) {
        this.kind = i;
        this.fragment = systemStatusWebViewFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.kind;
        SystemStatusWebViewFragment systemStatusWebViewFragment = this.fragment;
        // Kind 0 treats the value as a Boolean loading flag, and every other kind casts it to the
        // app's Error type. An Error-kind observer attached to a Boolean stream would throw
        // ClassCastException.
        switch (i) {
            case 0:
                SystemStatusWebViewFragment.onLoadingStateChanged(systemStatusWebViewFragment, (Boolean) obj);
                return;
            default:
                SystemStatusWebViewFragment.onErrorStateChanged(systemStatusWebViewFragment, (com.dalvaza.installer.model.data.Error) obj);
                return;
        }
    }
}
