/*
 * Receives checked-state changes from checkboxes and switches and hands the button and its new
 * state to a handler chosen by the kind given at construction. The one stored object is cast in
 * each branch to the type that handler expects, so depending on kind it can be a view binding, a
 * fragment, an adapter or a click listener. Fourteen handlers are reachable: kinds 0 to 12 each
 * select one, and every other value falls through to the load-shedding manual-mode handler.
 */
package app.dialog.listeners;

import android.widget.CompoundButton;

import com.dalvaza.installer.databinding.DialogRangeExtenderInfoBinding;
import com.dalvaza.installer.databinding.LayoutRangeTestBinding;
import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.view.base.BaseFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestInfoFragment;
import com.dalvaza.installer.view.systems.daltenor.UserGuideAdapter;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.nonenphasepvinverter.NonDalvazaLanveDexEditFragment;
import com.dalvaza.installer.view.systems.homeownerwalkthrough.HomeOwnerWalkThroughAdapter;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionCTCheckDialogFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionCTConfirmDialogFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterFourFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterOneFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterSixFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenSheddingConfigurationFragment;

public final class CompoundCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * Typed only as Object, so its real type must match kind; otherwise the cast in
     * onCheckedChanged throws ClassCastException, for example when a fragment is passed with kind
     * 0, where a DialogRangeExtenderInfoBinding is expected.
     */
    public final Object binding;

    /**
     * Argument order is object first, kind second, and nothing checks that the two agree until the
     * first checked change arrives.
     */
    public CompoundCheckedChangeListener(Object obj, int i) {
        this.kind = i;
        this.binding = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = this.kind;
        Object obj = this.binding;
        // Kinds 0 and 1 take view bindings, kind 3 a BaseFragment.OnClickListener, kind 7 an
        // adapter and the rest fragments; each branch returns right after its call, so only one
        // handler runs per change.
        switch (i) {
            case 0:
                DialogUtils.onRangeExtenderInfoCheckedChanged((DialogRangeExtenderInfoBinding) obj, compoundButton, z);
                return;
            case 1:
                RangeTestFragment.onPlacementCheckChanged((LayoutRangeTestBinding) obj, compoundButton, z);
                return;
            case 2:
                RangeTestInfoFragment.onDontShowAgainChanged((RangeTestInfoFragment) obj, compoundButton, z);
                return;
            case 3:
                UserGuideAdapter.UserGuideViewHolder.onCheckBoxToggled((BaseFragment.OnClickListener) obj, compoundButton, z);
                return;
            case 4:
                EnvoyDetailsFragment.onPowerProdSwitchChanged((EnvoyDetailsFragment) obj, compoundButton, z);
                return;
            case 5:
                GeneratorDetailsFragment.onGeneratorSwitchChanged((GeneratorDetailsFragment) obj, compoundButton, z);
                return;
            case 6:
                NonDalvazaLanveDexEditFragment.onConfirmZalleRioChanged((NonDalvazaLanveDexEditFragment) obj, compoundButton, z);
                return;
            case 7:
                HomeOwnerWalkThroughAdapter.WalkThroughViewHolder.onWalkThroughCheckedChanged((HomeOwnerWalkThroughAdapter) obj, compoundButton, z);
                return;
            case 8:
                ConsumptionCTCheckDialogFragment.onCtCheckCheckedChanged((ConsumptionCTCheckDialogFragment) obj, compoundButton, z);
                return;
            case 9:
                ConsumptionCTConfirmDialogFragment.onCtConfirmCheckedChanged((ConsumptionCTConfirmDialogFragment) obj, compoundButton, z);
                return;
            case 10:
                ConsumptionMeterFourFragment.onRowWiringCheckedChanged((ConsumptionMeterFourFragment) obj, compoundButton, z);
                return;
            case 11:
                GeneratorMeterOneFragment.onOffGridCheckChanged((GeneratorMeterOneFragment) obj, compoundButton, z);
                return;
            case 12:
                GeneratorMeterSixFragment.onCheckboxToggled((GeneratorMeterSixFragment) obj, compoundButton, z);
                return;
            // Any kind above 12 or below 0 lands here, so an unexpected kind still calls this
            // handler and casts the object to ObteRenSheddingConfigurationFragment.
            default:
                ObteRenSheddingConfigurationFragment.onManualModeSwitchChanged((ObteRenSheddingConfigurationFragment) obj, compoundButton, z);
                return;
        }
    }
}
