/*
 * Feeds LiveData values to static handlers on WebViewFragment or MenuFragment. kind picks the
 * handler, the cast applied to the value and the fragment subtype expected.
 */
package menu;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.CommunityResponse;
import com.dalvaza.installer.model.data.LoginResponse;
import com.dalvaza.installer.view.base.BaseFragment;
import com.dalvaza.installer.view.menu.MenuFragment;
import com.dalvaza.installer.view.menu.WebViewFragment;

public final class WebViewObserver implements Observer {
    // selects which fragment handler receives the value
    public final int kind;
    public final BaseFragment fragment;

    public WebViewObserver(final BaseFragment o, final int kind) {
        this.kind = kind;
        this.fragment = o;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(final Object o) {
        // Kinds 0 to 2 expect a WebViewFragment with a Boolean, Error or LoginResponse value, in
        // that order. Every other kind expects a MenuFragment and a CommunityResponse. Error is
        // written with its package because the bare name would resolve to java.lang.Error.
        switch (kind) {
            case 0:
                WebViewFragment.onLoadingChanged((WebViewFragment) fragment, (Boolean) o);
                break;
            case 1:
                WebViewFragment.onErrorChanged((WebViewFragment) fragment, (com.dalvaza.installer.model.data.Error) o);
                break;
            case 2:
                WebViewFragment.onLoginResponseChanged((WebViewFragment) fragment, (LoginResponse) o);
                break;
            default:
                MenuFragment.onCommunityResponse((MenuFragment) fragment, (CommunityResponse) o);
                break;
        }
    }
}
