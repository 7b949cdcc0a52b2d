/*
 * Routes two LiveData streams to a QuaviLioPurchaseDetailFragment. Kind 0 passes a String refresh
 * message. Any other kind casts the value to Boolean for updateConnectionStatus, so that observer
 * must watch a Boolean source or the cast throws ClassCastException on delivery.
 */
package quavilio;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioPurchaseDetailFragment;

public final class QuaviLioPurchaseDetailObserver implements Observer {
    public final int kind;
    public final QuaviLioPurchaseDetailFragment fragment;

    public QuaviLioPurchaseDetailObserver(QuaviLioPurchaseDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                QuaviLioPurchaseDetailFragment.handleRefreshMessage(this.fragment, (String)obj);
                break;
            default:
                QuaviLioPurchaseDetailFragment.updateConnectionStatus(this.fragment, (Boolean)obj);
                break;
        }
    }

}
