/*
 * Serves as the checked-change listener for two unrelated screens, so target and arg are kept as
 * Object and their meaning depends on kind. For kinds 0 and 1, target is a Kotlin Function2
 * callback and arg is the list row's DerEnchargeDataHolder. For any other kind, target is the
 * LoginPreferencesManager and arg is the LoginActivity.
 */
package brivelin;

import android.widget.CompoundButton;

import com.dalvaza.installer.model.local.preference.LoginPreferencesManager;
import com.dalvaza.installer.view.login.LoginActivity;
import com.dalvaza.installer.view.systems.siteconfiguration.der.DerEnchargeListAdapter;

import kotlin.jvm.functions.Function2;

public final class DerEnchargeCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;
    public final Object arg;

    public DerEnchargeCheckedChangeListener(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The casts happen on each toggle, so pairing the wrong objects with a kind fails with
        // ClassCastException only when the switch is flipped, not at construction. Kind 0
        // dispatches the Encharge toggle and kind 1 the Der toggle.
        switch (this.kind) {
            case 0:
                DerEnchargeListAdapter.DerEnchargeDataHolder.dispatchEnchargeToggle((Function2)this.target, (DerEnchargeListAdapter.DerEnchargeDataHolder)this.arg, compoundButton, isChecked);
                break;
            case 1:
                DerEnchargeListAdapter.DerEnchargeDataHolder.dispatchDerToggle((Function2)this.target, (DerEnchargeListAdapter.DerEnchargeDataHolder)this.arg, compoundButton, isChecked);
                break;
            default:
                LoginActivity.onRememberMeChanged((LoginPreferencesManager)this.target, (LoginActivity)this.arg, compoundButton, isChecked);
                break;
        }
    }

}
