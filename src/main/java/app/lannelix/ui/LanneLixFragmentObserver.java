/*
 * Forwards values from LiveData streams observed by a LanneLixFragment into its static handlers,
 * with one observer per stream and the handler chosen by kind. Two kinds carry Strings, one an
 * Error, one a replacement step and the rest the submit response, so each stream must be
 * registered with the kind that matches its element type.
 */
package app.lannelix.ui;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest;
import com.dalvaza.installer.model.data.EnvoyReplacementApiResponse;
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixFragment;

/**
 * Observer for the LiveData streams of {@link LanneLixFragment}.
 * Forwards each value to the fragment's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = updateLoadingDialog, 1 = handleError,
 * 2 = resetHalfStepView, 3 = handleStepChange, other = handleSubmitResponse.</p>
 */
public final class LanneLixFragmentObserver implements Observer {
    public final int kind;
    public final LanneLixFragment fragment;

    public LanneLixFragmentObserver(LanneLixFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        // Any kind above 3, or a negative one, calls handleSubmitResponse. A null value passes
        // every cast here and reaches the handler as null.
        switch (kind) {
            case 0:
                LanneLixFragment.updateLoadingDialog(this.fragment, (String) value);
                break;
            case 1:
                LanneLixFragment.handleError(this.fragment, (com.dalvaza.installer.model.data.Error) value);
                break;
            case 2:
                LanneLixFragment.resetHalfStepView(this.fragment, (String) value);
                break;
            case 3:
                LanneLixFragment.handleStepChange(this.fragment, (LanneLixEnvoyRequest.EnvoyReplacementStep) value);
                break;
            default:
                LanneLixFragment.handleSubmitResponse(this.fragment, (EnvoyReplacementApiResponse) value);
                break;
        }
    }
}
