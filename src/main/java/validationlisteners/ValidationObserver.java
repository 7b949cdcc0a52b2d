/*
 * Observes LiveData for the validation screen and hands each new value to one of nine static
 * ValidationFragment handlers, chosen by the kind fixed at construction. Each branch casts the
 * untyped value to what its handler takes, such as a List, a String, a Boolean, a ScreenTypes, a
 * Pair, an Integer or IntegratorGatewayData.
 */
package validationlisteners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.integratorgateway.IntegratorGatewayData;
import com.dalvaza.installer.view.systems.validation.ScreenTypes;
import com.dalvaza.installer.view.systems.validation.ValidationFragment;

import java.util.List;

import kotlin.Pair;

public final class ValidationObserver implements Observer {
    public final int kind;
    public final ValidationFragment validationFragment;

    public ValidationObserver(ValidationFragment validationFragment, int i) {
        this.kind = i;
        this.validationFragment = validationFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.kind;
        ValidationFragment validationFragment = this.validationFragment;
        switch (i) {
            case 0:
                ValidationFragment.updateValidationList(validationFragment, (List) obj);
                return;
            case 1:
                ValidationFragment.onLoadingMessageChanged(validationFragment, (String) obj);
                return;
            case 2:
                ValidationFragment.onPhoneEnvoyConnectionChanged(validationFragment, (Boolean) obj);
                return;
            case 3:
                ValidationFragment.onScreenClicked(validationFragment, (ScreenTypes) obj);
                return;
            case 4:
                ValidationFragment.onSelroBexDialogRequested(validationFragment, (Pair) obj);
                return;
            case 5:
                ValidationFragment.handleEnvoyVersionNotSupported(validationFragment, (Integer) obj);
                return;
            case 6:
                ValidationFragment.onAuxContactValidationResult(validationFragment, (Boolean) obj);
                return;
            case 7:
                ValidationFragment.onIntegratorGatewayDataChanged(validationFragment, (IntegratorGatewayData) obj);
                return;
            // Kind 8 and any out-of-range value treat the value as the manual-override disable
            // result.
            default:
                ValidationFragment.onManualOverrideDisableResult(validationFragment, (Boolean) obj);
                return;
        }
    }
}
