/*
 * A single click listener shared by many charger, microinverter, gateway and meter screens. Each
 * instance stores one target object and a kind. onClick casts the target to the type that kind
 * requires and hands it, with the clicked view, to a static handler. Kinds 0 to 28 each have an
 * explicit case, and every other value goes to EnableProdMeterFragment. The pairing of target and
 * kind is fixed at construction and is not checked until a click arrives.
 */
package systems;

import android.view.View;

import com.dalvaza.installer.databinding.ItemViewMicrosOptionsBinding;
import com.dalvaza.installer.databinding.LayoutSetWifiApModeBinding;
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoListFragment;
import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioFragment;
import com.dalvaza.installer.view.systems.daltenor.quavilio.QuaviLioPurchaseDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.microinverter.ArraysListWithMicroInvertersAdapter;
import com.dalvaza.installer.view.systems.daltenor.microinverter.ChangeMicrosListAdapter;
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterAndArrayFragment;
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.DocumentDetailFragment;
import com.dalvaza.installer.view.systems.selrobex.CellularDetailFragment;
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;
import com.dalvaza.installer.view.systems.selrobex.EnvoyDiagnosticResultsFragment;
import com.dalvaza.installer.view.systems.selrobex.EthernetDHCPFragment;
import com.dalvaza.installer.view.systems.selrobex.EthernetStaticFragment;
import com.dalvaza.installer.view.systems.selrobex.configurewifissidoverble.EnvoyBleConnectivityFragment;
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment;
import com.dalvaza.installer.view.systems.livestatus.SystemStatusWebViewFragment;
import com.dalvaza.installer.view.systems.meter.EnableMeterFragment;
import com.dalvaza.installer.view.systems.meter.FailedErrorFragment;
import com.dalvaza.installer.view.systems.meter.RiskOfElectricShockHelpFragment;
import com.dalvaza.installer.view.systems.meter.SuccessErrorFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionCTConfirmDialogFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterFiveFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterConfigViewModel;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterFiveFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterFourFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterThreeFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterTwoFragment;
import com.dalvaza.installer.view.systems.meter.production.EnableProdMeterFragment;

public final class FragmentClickListener implements View.OnClickListener {

    /**
     * Stored as Object because its type varies by kind. It is mostly a fragment, but kind 4 needs
     * a View, kinds 5 and 11 a view binding, kind 16 a view holder and kind 27 a view model.
     */
    public final Object target;
    // selects the handler and the type target is cast to
    public final int kind;

    /**
     * Nothing is validated here. A target that does not match kind only fails later, as a
     * ClassCastException thrown from onClick.
     */
    public FragmentClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // A null target passes every cast, since Java allows casting null, so the handler itself
        // receives null.
        switch (kind) {
            case 0:
                SelreRoDetailFragment.onNavigateBack((SelreRoDetailFragment) target, view);
                break;
            case 1:
                SelreRoListFragment.onNavigationClick((SelreRoListFragment) target, view);
                break;
            case 2:
                QuaviLioFragment.onRefreshClicked((QuaviLioFragment) target, view);
                break;
            case 3:
                QuaviLioPurchaseDetailFragment.onNavigationBackClicked((QuaviLioPurchaseDetailFragment) target, view);
                break;
            case 4:
                // Here target is a View rather than a fragment. The handler gets two views:
                // target, fixed at construction, and the view that was clicked.
                ArraysListWithMicroInvertersAdapter.ArraysListWithInvertersViewHolder.onExpandClick((View) target, view);
                break;
            case 5:
                // Target is an ItemViewMicrosOptionsBinding rather than a fragment, so this kind
                // must be built with a binding instance.
                ChangeMicrosListAdapter.ChangeMicrosDataHolder.onMicroRowClick((ItemViewMicrosOptionsBinding) target, view);
                break;
            case 6:
                MicroInverterAndArrayFragment.onNavigateBackClicked((MicroInverterAndArrayFragment) target, view);
                break;
            case 7:
                MicroInverterDetailFragment.onNavigationBackClicked((MicroInverterDetailFragment) target, view);
                break;
            case 8:
                NotesAndAttachmentsFragment.onNavigationClick((NotesAndAttachmentsFragment) target, view);
                break;
            case 9:
                DocumentDetailFragment.onNavigationBackClicked((DocumentDetailFragment) target, view);
                break;
            case 10:
                CellularDetailFragment.onNavigationBackClick((CellularDetailFragment) target, view);
                break;
            case 11:
                // Although the handler lives on SelroBexFragment, target must be a
                // LayoutSetWifiApModeBinding, not the fragment.
                SelroBexFragment.onWifiApModeClick((LayoutSetWifiApModeBinding) target, view);
                break;
            case 12:
                EnvoyDiagnosticResultsFragment.onNavigationBackClicked((EnvoyDiagnosticResultsFragment) target, view);
                break;
            case 13:
                EthernetDHCPFragment.onNavigationBackClicked((EthernetDHCPFragment) target, view);
                break;
            case 14:
                EthernetStaticFragment.onUpdateClicked((EthernetStaticFragment) target, view);
                break;
            case 15:
                EnvoyBleConnectivityFragment.onNavigationBackClicked((EnvoyBleConnectivityFragment) target, view);
                break;
            case 16:
                // Target is the nested view holder itself, so each holder needs its own listener
                // instance.
                ChangeZalleRioFragment.ChangeZalleRioAdapter.ChangeZalleRioViewHolder.onMoreOptionsClick((ChangeZalleRioFragment.ChangeZalleRioAdapter.ChangeZalleRioViewHolder) target,
                        view);
                break;
            case 17:
                SystemStatusWebViewFragment.onNavigationBackClicked((SystemStatusWebViewFragment) target, view);
                break;
            // Kinds 18 to 23 belong to meter screens, and for each of them target is the fragment
            // whose static handler is called.
            case 18:
                EnableMeterFragment.onBackClicked((EnableMeterFragment) target, view);
                break;
            case 19:
                FailedErrorFragment.onDoneClicked((FailedErrorFragment) target, view);
                break;
            case 20:
                RiskOfElectricShockHelpFragment.onCloseClicked((RiskOfElectricShockHelpFragment) target, view);
                break;
            case 21:
                SuccessErrorFragment.onDoneClicked((SuccessErrorFragment) target, view);
                break;
            case 22:
                ConsumptionCTConfirmDialogFragment.onConfirmClicked((ConsumptionCTConfirmDialogFragment) target, view);
                break;
            case 23:
                ConsumptionMeterFiveFragment.onEnableMeterClicked((ConsumptionMeterFiveFragment) target, view);
                break;
            // Kinds 24, 25, 26 and 28 are the cancel actions of four generator meter steps. Each
            // is bound to its own fragment class, so the target must be the fragment of the step
            // that owns the button.
            case 24:
                GeneratorMeterFiveFragment.onCancelWizardClick((GeneratorMeterFiveFragment) target, view);
                break;
            case 25:
                GeneratorMeterFourFragment.onCancelWizardClicked((GeneratorMeterFourFragment) target, view);
                break;
            case 26:
                GeneratorMeterThreeFragment.onCancelWizardClick((GeneratorMeterThreeFragment) target, view);
                break;
            case 27:
                // Kind 27 calls a handler on GeneratorMeterThreeFragment but casts target to
                // GeneratorMeterConfigViewModel. It must be built with the view model, unlike kind
                // 26 on the same fragment.
                GeneratorMeterThreeFragment.onTurnOnGeneratorClick((GeneratorMeterConfigViewModel) target, view);
                break;
            case 28:
                GeneratorMeterTwoFragment.cancelWizardClick((GeneratorMeterTwoFragment) target, view);
                break;
            // Kind 29 and every value outside 0 to 28 reach the production meter handler. An
            // unknown kind therefore fails only if target is not an EnableProdMeterFragment.
            default:
                EnableProdMeterFragment.onEnableClick((EnableProdMeterFragment) target, view);
                break;
        }
    }
}
