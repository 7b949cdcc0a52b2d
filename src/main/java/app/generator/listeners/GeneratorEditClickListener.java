/*
 * One View.OnClickListener class covers ten click handlers of a GeneratorEditDetailsFragment. The
 * kind set at construction selects which static handler gets the stored fragment and the clicked
 * view. Unlike GeneratorEditActivityClickListener, no activity is carried, so these handlers
 * receive only the fragment and the view.
 */
package app.generator.listeners;

import android.view.View;

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment;

/** Routes a view click to the GeneratorEditDetailsFragment handler chosen by {@code kind}. */
public final class GeneratorEditClickListener implements View.OnClickListener {

    public final int kind;

    public final GeneratorEditDetailsFragment target;

    public GeneratorEditClickListener(GeneratorEditDetailsFragment target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 8 each have a branch, and any other value, such as 9 or -1, reaches
        // onHelpClicked. Each branch returns at once, so exactly one handler runs per click.
        switch (kind) {
            case 0:
                GeneratorEditDetailsFragment.onSaveClicked(target, view);
                return;
            case 1:
                GeneratorEditDetailsFragment.onCancelClicked(target, view);
                return;
            case 2:
                GeneratorEditDetailsFragment.onModelClicked(target, view);
                return;
            case 3:
                GeneratorEditDetailsFragment.onTypeClicked(target, view);
                return;
            case 4:
                GeneratorEditDetailsFragment.onManufacturerClicked(target, view);
                return;
            case 5:
                GeneratorEditDetailsFragment.onBackClicked(target, view);
                return;
            case 6:
                GeneratorEditDetailsFragment.onStartTimeClicked(target, view);
                return;
            case 7:
                GeneratorEditDetailsFragment.onEndTimeClicked(target, view);
                return;
            case 8:
                GeneratorEditDetailsFragment.onInfoClicked(target, view);
                return;
            default:
                GeneratorEditDetailsFragment.onHelpClicked(target, view);
        }
    }
}
