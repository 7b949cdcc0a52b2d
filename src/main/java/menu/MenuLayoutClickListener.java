/*
 * Handles clicks on three menu sections. Each section is backed by a LinearLayout, which is passed
 * along with the fragment to the matching static MenuFragment handler.
 */
package menu;

import android.view.View;
import android.widget.LinearLayout;

import com.dalvaza.installer.view.menu.MenuFragment;

public final class MenuLayoutClickListener implements View.OnClickListener {

    // selects which MenuFragment handler receives the click
    public final int kind;
    public final LinearLayout layout;
    public final MenuFragment fragment;

    public MenuLayoutClickListener(final LinearLayout layout, final  MenuFragment fragment, final int kind) {
        this.kind = kind;
        this.layout = layout;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 reaches the support handler and 1 the training handler. Any other value reaches
        // the resources handler.
        switch (kind) {
            case 0:
                MenuFragment.onSupportLayoutClick(layout, fragment, view);
                break;
            case 1:
                MenuFragment.onTrainingLayoutClick(layout, fragment, view);
                break;
            default:
                MenuFragment.onResourcesLayoutClick(layout, fragment, view);
                break;
        }
    }
}
