/*
 * Handles clicks for two unrelated owners through untyped fields. Id 0 treats target as a
 * DevModeActivity$getAdapter$1 and payload as a List. Any other id treats them as a
 * ShowLogActivity and a String.
 */
package app.devmode.listeners;

import android.view.View;

import com.dalvaza.installer.view.dev.DevModeActivity$getAdapter$1;
import com.dalvaza.installer.view.dev.ShowLogActivity;

import java.util.List;

public final class DevModeAdapterClickListener implements View.OnClickListener {
    public final int id;
    public final Object target;
    public final Object payload;

    public DevModeAdapterClickListener(Object target, Object payload, int id) {
        this.id = id;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int id = this.id;
        Object payload = this.payload;
        Object target = this.target;
        // The casts run only on click, so a target or payload whose type does not match the id
        // throws ClassCastException at that point, not at construction.
        switch (id) {
            case 0:
                DevModeActivity$getAdapter$1.onItemClicked((DevModeActivity$getAdapter$1) target, (List) payload, view);
                return;
            default:
                ShowLogActivity.onLogClicked((ShowLogActivity) target, (String) payload, view);
                return;
        }
    }
}
