package menu;

import android.view.View;
import android.widget.RelativeLayout;

import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.menu.MenuFragment;
import com.dalvaza.installer.view.menu.WebViewFragment;

/**
 * Routes clicks to one of three static handlers, each of which needs a second object besides the
 * view. argument and fragment are stored as Object and cast according to kind.
 */
public final class MenuWebViewClickListener implements android.view.View.OnClickListener {
    // selects the handler and how argument and fragment are cast
    public final int kind;
    public final Object argument;
    public final Object fragment;

    public MenuWebViewClickListener(final Object o, final Object o2, final int kind) {
        this.kind = kind;
        this.argument = o;
        this.fragment = o2;
    }

    /**
     * Shortcut for link clicks that fixes kind at 1. Its parameter order is the reverse of the
     * general constructor's, since here the fragment comes first and the String second.
     */
    public MenuWebViewClickListener(final MenuFragment o, final String o2) {
        this.kind = 1;
        this.fragment = o;
        this.argument = o2;
    }

    @Override
    public final void onClick(final View view) {
        switch (kind) {
            case 0:
                MenuFragment.onHeaderLayoutClick((RelativeLayout) argument, (MenuFragment) fragment, view);
                break;
            case 1:
                MenuFragment.onLinkClick((MenuFragment) fragment, (String) argument, view);
                break;
            // For the default kind the field names do not match the types: argument holds the
            // WebViewFragment and fragment holds the EnToolbar.
            default:
                WebViewFragment.onToolbarNavigationClick((WebViewFragment) argument, (EnToolbar) fragment, view);
                break;
        }
    }
}
