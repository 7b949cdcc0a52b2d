package app.integrator.listeners;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationFragment;

import java.util.ArrayList;

/**
 * An {@link Observer} that observes changes in a value. There can be multiple
 * methods depending upon the value of the selector field.
 */
public final class ValidationFragmentObserver implements Observer {
    /**
     * Depending on the selector value, controls which method is called:
     * <ol start=0>
     *     <li>{@link IntegratorGatewayValidationFragment#onLoadingChanged(IntegratorGatewayValidationFragment, Boolean)}</li>
     *     <li>{@link IntegratorGatewayValidationFragment#onStatusListChanged(IntegratorGatewayValidationFragment, ArrayList)}</li>
     *     <li>{@link IntegratorGatewayValidationFragment#onErrorMessageChanged(IntegratorGatewayValidationFragment, String)}</li>
     *     <li>{@link IntegratorGatewayValidationFragment#onInfoMessageChanged(IntegratorGatewayValidationFragment, String)}</li>
     * </ol>
     */
    public final int selector;
    /**
     * The fragment is held strongly for as long as the observer is registered.
     */
    public final IntegratorGatewayValidationFragment fragment;

    public ValidationFragmentObserver(IntegratorGatewayValidationFragment integratorGatewayValidationFragment, int i) {
        this.selector = i;
        this.fragment = integratorGatewayValidationFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        int i = this.selector;
        IntegratorGatewayValidationFragment integratorGatewayValidationFragment = this.fragment;
        // The cast must agree with the observed stream's value type or a ClassCastException is
        // thrown when the value changes.
        switch (i) {
            case 0:
                IntegratorGatewayValidationFragment.onLoadingChanged(integratorGatewayValidationFragment, (Boolean) obj);
                return;
            case 1:
                IntegratorGatewayValidationFragment.onStatusListChanged(integratorGatewayValidationFragment, (ArrayList) obj);
                return;
            case 2:
                IntegratorGatewayValidationFragment.onErrorMessageChanged(integratorGatewayValidationFragment, (String) obj);
                return;
            // Selectors 3 and above, and negatives, all route to the info message handler.
            default:
                IntegratorGatewayValidationFragment.onInfoMessageChanged(integratorGatewayValidationFragment, (String) obj);
                return;
        }
    }
}
