/*
 * Lets the validation fragment schedule one of eight actions as a Runnable: an auto-complete tick,
 * a manual-override check with a loader, or navigation to one of six validation or configuration
 * steps. The kind chosen at construction decides which static ValidationFragment method runs each
 * time run is called.
 */
package validationlisteners;

import com.dalvaza.installer.view.systems.validation.ValidationFragment;

public final class ValidationRunnable implements Runnable {
    public final int kind;
    public final ValidationFragment validationFragment;

    /**
     * Nothing here limits how often the task runs; each call to run repeats the chosen action.
     */
    public ValidationRunnable(ValidationFragment validationFragment, int i) {
        this.kind = i;
        this.validationFragment = validationFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        ValidationFragment validationFragment = this.validationFragment;
        // Kind 7 and any value outside 0 to 6 navigate to aux-contact validation.
        switch (i) {
            case 0:
                ValidationFragment.onAutoCompleteTick(validationFragment);
                return;
            case 1:
                ValidationFragment.navigateToIQBatteryPhaseValidation(validationFragment);
                return;
            case 2:
                ValidationFragment.navigateToEssUpdate(validationFragment);
                return;
            case 3:
                ValidationFragment.navigateToMicroValidation(validationFragment);
                return;
            case 4:
                ValidationFragment.navigateToMeterConfig(validationFragment);
                return;
            case 5:
                ValidationFragment.navigateToFunctionalValidation(validationFragment);
                return;
            case 6:
                ValidationFragment.showLoaderAndCheckManualOverride(validationFragment);
                return;
            default:
                ValidationFragment.navigateToAuxContactValidation(validationFragment);
                return;
        }
    }
}
