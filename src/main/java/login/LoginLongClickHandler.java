/*
 * Forwards a long click to a static handler on either LoginActivity or EditSystemDetailsFragment
 * and returns that handler's boolean, which Android treats as whether the long click was consumed.
 */
package login;

import android.view.View;

import com.dalvaza.installer.view.login.LoginActivity;
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment;

public final class LoginLongClickHandler implements View.OnLongClickListener {

    public final Object target;
    // 0 targets a LoginActivity, anything else an EditSystemDetailsFragment
    public final int kind;

    public LoginLongClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                return LoginActivity.onVersionLongClick((LoginActivity) target, view);
            // Any kind but 0 casts target to EditSystemDetailsFragment, so a mismatched pair fails
            // with ClassCastException at click time, not at construction.
            default:
                return EditSystemDetailsFragment.onDetailsLongClick((EditSystemDetailsFragment) target, view);
        }
    }
}
