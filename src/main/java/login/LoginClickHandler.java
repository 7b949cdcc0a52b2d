/*
 * Routes a click to one of two LoginActivity handlers, so one listener class can serve two views.
 * The kind is final and set at construction, so each instance always calls the same handler.
 */
package login;

import android.view.View;

import com.dalvaza.installer.view.login.LoginActivity;

public final class LoginClickHandler implements android.view.View.OnClickListener {
    // selects which LoginActivity handler receives the click
    public final int kind;
    public final LoginActivity activity;

    public LoginClickHandler(final LoginActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View view) {
        switch (kind) {
            case 0:
                final LoginActivity loginActivity = this.activity;
                loginActivity.onForgotPasswordClicked(view);
                return;
            // Every kind except 0 reaches the version handler, including unexpected values such as
            // 7 or negatives.
            default:
                final LoginActivity loginActivity2 = this.activity;
                loginActivity2.onVersionClick(view);
        }
    }
}
