/*
 * Routes a view click to the stored validation fragment: kind 0 calls its video-help handler and
 * any other kind calls its back handler.
 */
package validationlisteners;

import android.view.View;

import com.dalvaza.installer.view.systems.validation.ValidationFragment;

public final class ValidationClickListener implements View.OnClickListener {
    public final int kind;
    public final ValidationFragment validationFragment;

    public ValidationClickListener(ValidationFragment validationFragment, int i) {
        this.kind = i;
        this.validationFragment = validationFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        ValidationFragment validationFragment = this.validationFragment;
        // These are instance methods called on the fragment itself, whereas the sibling validation
        // listeners call static methods that take the fragment as an argument.
        switch (i) {
            case 0:
                validationFragment.onVideoHelpClicked(view);
                return;
            default:
                validationFragment.onBackClicked(view);
                return;
        }
    }
}
