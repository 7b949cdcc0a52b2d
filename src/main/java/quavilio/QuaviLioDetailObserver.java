/*
 * Delivers LiveData values to a QuaviLioDetailFragment, one observer per stream, with kind
 * selecting both the static handler and the cast applied to each value. Observing a stream whose
 * type does not match the kind's cast throws ClassCastException on the first emission.
 */
package quavilio;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioDetailFragment;

public final class QuaviLioDetailObserver implements Observer {
    public final int kind;
    public final QuaviLioDetailFragment fragment;

    public QuaviLioDetailObserver(QuaviLioDetailFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // String values go to kinds 0, 1, 4 and 5, while kinds 2 and 3 expect a Boolean for the
        // loading and connection flags. Any kind from 6 upward is read as an Error response, so
        // adding a new stream means adding a case before the default.
        switch (this.kind) {
            case 0:
                QuaviLioDetailFragment.onStatusMessage(this.fragment, (String)obj);
                break;
            case 1:
                QuaviLioDetailFragment.onErrorMessage(this.fragment, (String)obj);
                break;
            case 2:
                QuaviLioDetailFragment.onLoadingChanged(this.fragment, (Boolean)obj);
                break;
            case 3:
                QuaviLioDetailFragment.onConnectionChanged(this.fragment, (Boolean)obj);
                break;
            case 4:
                QuaviLioDetailFragment.onInfoMessage(this.fragment, (String)obj);
                break;
            case 5:
                QuaviLioDetailFragment.onDialogMessage(this.fragment, (String)obj);
                break;
            default:
                QuaviLioDetailFragment.onErrorResponse(this.fragment, (com.dalvaza.installer.model.data.Error)obj);
                break;
        }
    }

}
