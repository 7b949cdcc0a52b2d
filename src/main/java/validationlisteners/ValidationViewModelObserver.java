/*
 * Observes validation LiveData and passes each new value, with the stored fragment and view model,
 * to one of three static ValidationFragment handlers: firmware-update progress, the error-bit-set
 * pair, or manual-override status.
 */
package validationlisteners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.view.systems.validation.ValidationFragment;
import com.dalvaza.installer.view.systems.validation.ValidationViewModel;

import kotlin.Pair;

public final class ValidationViewModelObserver implements Observer {
    public final int kind;
    public final ValidationFragment validationFragment;
    public final ValidationViewModel viewModel;

    public ValidationViewModelObserver(ValidationFragment validationFragment, ValidationViewModel validationViewModel, int i) {
        this.kind = i;
        this.validationFragment = validationFragment;
        this.viewModel = validationViewModel;
    }

    /**
     * This two-argument constructor always sets kind 0, the firmware-update-progress case, and
     * takes the view model before the fragment.
     */
    public ValidationViewModelObserver(ValidationViewModel validationViewModel, ValidationFragment validationFragment) {
        this.kind = 0;
        this.viewModel = validationViewModel;
        this.validationFragment = validationFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.kind;
        ValidationViewModel validationViewModel = this.viewModel;
        ValidationFragment validationFragment = this.validationFragment;
        // Kind 1 expects a Pair, while kind 0 and every other kind expect a Boolean, so the
        // observed LiveData must carry the matching type.
        switch (i) {
            case 0:
                ValidationFragment.onFirmwareUpdateProgressChanged(validationFragment, validationViewModel, (Boolean) obj);
                return;
            case 1:
                ValidationFragment.onSolrovoErrorBitSetChanged(validationFragment, validationViewModel, (Pair) obj);
                return;
            default:
                ValidationFragment.onManualOverrideStatusChanged(validationFragment, validationViewModel, (Boolean) obj);
                return;
        }
    }
}
