/*
 * Routes a click to one of four static ErrorDialogFragment handlers selected by an integer fixed
 * at construction, passing the stored fragment and the clicked view.
 */
package n0;

import android.view.View;

import com.dalvaza.installer.view.custom.ErrorDialogFragment;

public final class ErrorDialogClickListener implements View.OnClickListener {

    // selects which handler receives the click
    public final int id;
    public final ErrorDialogFragment fragment;

    public ErrorDialogClickListener(ErrorDialogFragment errorDialogFragment, int id) {
        this.id = id;
        this.fragment = errorDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        // Ids 0, 1 and 2 map to the first three handlers in order; 3 and any other value, for
        // example 10 or -1, map to the fourth.
        switch (this.id) {
            case 0:
                ErrorDialogFragment.onFirstClick(this.fragment, view);
                return;
            case 1:
                ErrorDialogFragment.onSecondClick(this.fragment, view);
                return;
            case 2:
                ErrorDialogFragment.onThirdClick(this.fragment, view);
                return;
            default:
                ErrorDialogFragment.onFourthClick(this.fragment, view);
                return;
        }
    }
}
