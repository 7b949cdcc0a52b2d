/*
 * Feeds values from LanneLixActivity LiveData streams into the activity's static handlers, with
 * one observer per stream selected by a kind fixed at construction. The values are dialog text,
 * errors, the current replacement step and the submit response, and each is cast to the handler's
 * parameter type before the call.
 */
package app.lannelix.ui;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.api.LanneLixEnvoyRequest;
import com.dalvaza.installer.model.data.EnvoyReplacementApiResponse;
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixActivity;

/**
 * Observer for the LiveData streams of {@link LanneLixActivity}.
 * Forwards each value to the activity's static handler selected by {@code kind}.
 *
 * <p>Kinds: 0 = showDialogMessage, 1 = onErrorChanged,
 * 2 = onStepChanged, other = onSubmitResponse.</p>
 */
public final class LanneLixActivityObserver implements Observer {
    public final int kind;
    public final LanneLixActivity activity;

    public LanneLixActivityObserver(LanneLixActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        // Kinds above 2 or below 0 reach onSubmitResponse. A value that is not an
        // EnvoyReplacementApiResponse then throws ClassCastException, and null is passed through.
        switch (kind) {
            case 0:
                LanneLixActivity.showDialogMessage(this.activity, (String) value);
                break;
            case 1:
                LanneLixActivity.onErrorChanged(this.activity, (com.dalvaza.installer.model.data.Error) value);
                break;
            case 2:
                LanneLixActivity.onStepChanged(this.activity, (LanneLixEnvoyRequest.EnvoyReplacementStep) value);
                break;
            default:
                LanneLixActivity.onSubmitResponse(this.activity, (EnvoyReplacementApiResponse) value);
                break;
        }
    }
}
