/*
 * Lets one View.OnClickListener class stand in for three click handlers of a
 * GeneratorDetailsFragment. The kind fixed at construction selects the handler, which is applied
 * to the stored fragment.
 */
package app.generator.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment;

/** Routes a view click to the GeneratorDetailsFragment handler chosen by {@code kind}. */
public final class GeneratorDetailsClickListener implements View.OnClickListener {

    public final int kind;
    public final GeneratorDetailsFragment target;

    public GeneratorDetailsClickListener(GeneratorDetailsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 have their own branches. Any other value, such as 2 or 7, goes to
        // onNavigationClicked.
        switch (kind) {
            case 0:
                GeneratorDetailsFragment.onDetailsButtonClicked(target, view);
                return;
            case 1:
                GeneratorDetailsFragment.onLinkClicked(target, view);
                return;
            default:
                GeneratorDetailsFragment.onNavigationClicked(target, view);
        }
    }
}
