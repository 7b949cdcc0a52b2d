/*
 * Maps each of nine kinds to a static picker or dialog routine of GeneratorEditDetailsFragment.
 * Each routine receives the fragment, the FragmentActivity captured at construction and the
 * clicked view. The activity is stored beside the fragment, so every branch receives the same host
 * reference.
 */
package app.generator.listeners;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment;

/** Routes a view click, together with the host activity, to the handler chosen by {@code kind}. */
public final class GeneratorEditActivityClickListener implements View.OnClickListener {

    public final int kind;

    public final GeneratorEditDetailsFragment target;
    /**
     * Captured when the listener is built and handed unchanged to whichever routine kind selects.
     */
    public final FragmentActivity activity;

    public GeneratorEditActivityClickListener(GeneratorEditDetailsFragment target, FragmentActivity activity, int kind) {
        this.kind = kind;
        this.target = target;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 7 select one routine each. Any other value, for example 8 or 20, falls to
        // showDurationPicker.
        switch (kind) {
            case 0:
                GeneratorEditDetailsFragment.showModelPicker(target, activity, view);
                return;
            case 1:
                GeneratorEditDetailsFragment.showTypePicker(target, activity, view);
                return;
            case 2:
                GeneratorEditDetailsFragment.showManufacturerPicker(target, activity, view);
                return;
            case 3:
                GeneratorEditDetailsFragment.showRatedPowerDialog(target, activity, view);
                return;
            case 4:
                GeneratorEditDetailsFragment.showAcCouplingPicker(target, activity, view);
                return;
            case 5:
                GeneratorEditDetailsFragment.showBackupTypePicker(target, activity, view);
                return;
            case 6:
                GeneratorEditDetailsFragment.showStartTimePicker(target, activity, view);
                return;
            case 7:
                GeneratorEditDetailsFragment.showEndTimePicker(target, activity, view);
                return;
            default:
                GeneratorEditDetailsFragment.showDurationPicker(target, activity, view);
        }
    }
}
