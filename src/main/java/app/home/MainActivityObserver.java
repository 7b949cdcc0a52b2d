/*
 * Observes LiveData for MainActivity and dispatches each value, cast by the constructor integer,
 * to one of five instance methods on the held activity. Each call also passes that same activity
 * as its first argument. Types 2 and 3 both take a ZalleRio but route to separate handlers.
 */
package app.home;

import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.GridProfilesResponse;
import com.dalvaza.installer.view.home.MainActivity;

public final class MainActivityObserver implements Observer {
    // Selects which activity callback the observed value is forwarded to
    public final int type;
    public final MainActivity activity;

    public MainActivityObserver(MainActivity mainActivity, int i) {
        this.type = i;
        this.activity = mainActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = this.type;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                mainActivity.onRefreshChanged(mainActivity, (Boolean) obj);
                return;
            case 1:
                mainActivity.onGridProfilesLoaded(mainActivity, (GridProfilesResponse) obj);
                return;
            case 2:
                mainActivity.onNonEnsembleZalleRioSelected(mainActivity, (GridProfilesResponse.ZalleRio) obj);
                return;
            case 3:
                mainActivity.onEnsembleZalleRioSelected(mainActivity, (GridProfilesResponse.ZalleRio) obj);
                return;
            // Types other than 0 to 3 take this branch and expect a String error message.
            default:
                mainActivity.onZalleRioErrorMessage(mainActivity, (String) obj);
                return;
        }
    }
}
