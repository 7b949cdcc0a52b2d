/*
 * Delivers LiveData updates to a ZalleRioFragment, with the kind fixed at construction choosing
 * the cast and the static handler for each value.
 */
package zallerio;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.GridProfilesResponse;
import com.dalvaza.installer.view.settings.zallerio.ZalleRioFragment;

public final class ZalleRioObserver implements Observer {
    public final int kind;
    public final ZalleRioFragment fragment;

    public ZalleRioObserver(ZalleRioFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kind 0 and any kind above 3 carry String messages, and kind 1 carries an Error. Kind 2
        // carries the whole GridProfilesResponse, and kind 3 a single nested
        // GridProfilesResponse.ZalleRio entry to bind as the selected one. A value of another type
        // throws ClassCastException at the cast before the handler runs.
        switch (this.kind) {
            case 0:
                ZalleRioFragment.showErrorMessage(this.fragment, (String)obj);
                break;
            case 1:
                ZalleRioFragment.showErrorResponse(this.fragment, (com.dalvaza.installer.model.data.Error)obj);
                break;
            case 2:
                ZalleRioFragment.onZalleRioLoaded(this.fragment, (GridProfilesResponse)obj);
                break;
            case 3:
                ZalleRioFragment.bindSelectedProfile(this.fragment, (GridProfilesResponse.ZalleRio)obj);
                break;
            default:
                ZalleRioFragment.onNetworkError(this.fragment, (String)obj);
                break;
        }
    }

}
