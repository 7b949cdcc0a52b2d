/*
 * Routes clicks from navigation controls to static handlers on WebViewFragment or
 * UserProfileFragment. The fragment is held as the shared BaseFragment type and narrowed according
 * to kind only when the click arrives.
 */
package menu;

import android.view.View;

import com.dalvaza.installer.view.base.BaseFragment;
import com.dalvaza.installer.view.menu.UserProfileFragment;
import com.dalvaza.installer.view.menu.WebViewFragment;

public final class BaseFragmentClickListener implements android.view.View.OnClickListener {
    // selects which fragment handler receives the click
    public final int kind;
    public final BaseFragment fragment;

    public BaseFragmentClickListener(final BaseFragment o, final int kind) {
        this.kind = kind;
        this.fragment = o;
    }

    @Override
    public final void onClick(final View view) {
        // Kinds 0 and 1 need a WebViewFragment and any other kind a UserProfileFragment. The
        // constructor does not check the pairing, so a mismatch only fails on click.
        switch (kind) {
            case 0:
                WebViewFragment.onGoBackClicked((WebViewFragment) fragment, view);
                break;
            case 1:
                WebViewFragment.onGoForwardClicked((WebViewFragment) fragment, view);
                break;
            default:
                UserProfileFragment.navigateBack((UserProfileFragment) fragment, view);
                break;
        }
    }
}
