/*
 * Maps each menu row's click to a static MenuFragment handler, passing the fragment explicitly.
 * The kind set at construction decides which of six handlers runs.
 */
package menu;

import android.view.View;

import com.dalvaza.installer.view.menu.MenuFragment;

public final class MenuClickListener implements View.OnClickListener {

    public final MenuFragment fragment;
    // selects which MenuFragment handler receives the click
    public final int kind;

    public MenuClickListener(MenuFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 4 each name their own handler. Every other value, including 5 and negatives,
        // falls through to the logout handler rather than failing, so a wrong kind cannot be
        // spotted by an exception.
        switch (kind) {
            case 0:
                MenuFragment.onUserProfileClick(fragment, view);
                break;
            case 1:
                MenuFragment.onSettingsClick(fragment, view);
                break;
            case 2:
                MenuFragment.onHelpClick(fragment, view);
                break;
            case 3:
                MenuFragment.onFeedbackClick(fragment, view);
                break;
            case 4:
                MenuFragment.onLegalClick(fragment, view);
                break;
            default:
                MenuFragment.onLogoutClick(fragment, view);
                break;
        }
    }
}
