package systems;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.LoginResponse;
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoWebFragment;

/**
 * Observes three streams for SelreRoWebFragment; the value must be a LoginResponse for kind 0
 * and a String otherwise.
 */
public final class SelreRoWebObserver implements Observer {
    // selects which fragment handler receives the value
    public final int kind;
    public final SelreRoWebFragment fragment;

    public SelreRoWebObserver(final SelreRoWebFragment o, final int kind) {
        this.kind = kind;
        this.fragment = o;
    }

    @Override
    public final void onChanged(final Object o) {
        // Kind 1 is a general error message; any value other than 0 or 1 is handled as a
        // session-id error.
        switch (kind) {
            case 0:
                SelreRoWebFragment.onLoginResponse(fragment, (LoginResponse) o);
                break;
            case 1:
                SelreRoWebFragment.onErrorMessage(fragment, (String) o);
                break;
            default:
                SelreRoWebFragment.onSessionIdError(fragment, (String) o);
                break;
        }
    }
}
