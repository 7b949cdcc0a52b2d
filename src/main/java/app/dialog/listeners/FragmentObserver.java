/*
 * Implements the androidx lifecycle Observer so that each emitted value goes to one of twenty-nine
 * static screen or helper handlers, chosen by the kind given at construction. onChanged casts the
 * stored target and the emitted value to the types the chosen handler declares. The pair of kind
 * and target must therefore match the data source the observer is attached to. Value types vary
 * per case, from Boolean flags and String messages to lists, maps, Resource wrappers and response
 * objects. A wrong pairing shows up only at the first emission, as a ClassCastException.
 */
package app.dialog.listeners;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.dalvaza.installer.model.data.CommunityResponse;
import com.dalvaza.installer.model.data.Resource;
import com.dalvaza.installer.model.data.envoy.MeterReadingsResponse;
import com.dalvaza.installer.utils.EssUpdateWorkManager;
import com.dalvaza.installer.view.splash.SplashScreenActivity;
import com.dalvaza.installer.view.support.ContactUsFragment;
import com.dalvaza.installer.view.support.SupportFragment;
import com.dalvaza.installer.view.support.SupportNewUIFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceDetailsFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestViewModel;
import com.dalvaza.installer.view.support.systemrecovery.EnchargesDiscoveryFragment;
import com.dalvaza.installer.view.support.videolibrary.model.VideoViewState;
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragment;
import com.dalvaza.installer.view.systems.EnvoyBaseFragment;
import com.dalvaza.installer.view.systems.WebViewActivity;
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoListFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.Task;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PictureDetailFragment;
import com.dalvaza.installer.view.systems.selrobex.SelroBexRepo;
import com.dalvaza.installer.view.systems.selrobex.EnvoyToEthernetFragment;
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment;
import com.dalvaza.installer.view.systems.zallerio.SvmZalleRioResource;
import com.dalvaza.installer.view.systems.meter.CircuitSwitchOffFragment;
import com.dalvaza.installer.view.systems.meter.CircuitSwitchOnFragment;
import com.dalvaza.installer.view.systems.meter.SelectPhaseFragment;
import com.dalvaza.installer.view.systems.meter.TotalHomeLoadDialogFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterOneFragment;
import com.dalvaza.installer.view.systems.meter.consumption.ConsumptionMeterThreeFragment;
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoOneFragment;
import com.dalvaza.installer.view.systems.meter.storage.ZalriZoTwoFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyControlCableInfoFragment;
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper;
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenSheddingConfigurationFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Observer that forwards values to the screen handler selected by {@code kind}.
 */
public final class FragmentObserver implements Observer {
    /**
     * Selects the case. 0 to 27 are explicit, and every other value runs the default branch.
     */
    public final int kind;
    /**
     * Held as Object and cast per case. For several kinds it is not the class that declares the
     * handler, for example any LifecycleOwner for kind 0 and a RangeTestViewModel for kind 6.
     */
    public final Object target;

    public FragmentObserver(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        // obj is the emitted value. A null emission passes every cast below and reaches the
        // handler as null, since casting null never throws.
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                // Kind 0 accepts any LifecycleOwner as target and a raw List as value. Element
                // types are not checked by this cast.
                EssUpdateWorkManager.onWorkInfosChanged((LifecycleOwner) target, (List) obj);
                return;
            case 1:
                SplashScreenActivity.onAppUpdateFlagChanged((SplashScreenActivity) target, (Boolean) obj);
                return;
            case 2:
                ContactUsFragment.onCommunityResponse((ContactUsFragment) target, (CommunityResponse) obj);
                return;
            case 3:
                SupportFragment.onCommunityResponse((SupportFragment) target, (CommunityResponse) obj);
                return;
            case 4:
                SupportNewUIFragment.openCommunityLink((SupportNewUIFragment) target, (CommunityResponse) obj);
                return;
            case 5:
                RangeTestDeviceDetailsFragment.onStatusChanged((RangeTestDeviceDetailsFragment) target, (Boolean) obj);
                return;
            case 6:
                // The target is the view model rather than RangeTestFragment, and the value must
                // be an ArrayList; another List implementation fails the cast.
                RangeTestFragment.onBleDevicesRequested((RangeTestViewModel) target, (ArrayList) obj);
                return;
            case 7:
                // Expects a HashMap specifically, so any other Map implementation fails the cast.
                EnchargesDiscoveryFragment.handleScannedData((EnchargesDiscoveryFragment) target, (HashMap) obj);
                return;
            case 8:
                VideoLibraryFragment.onVideoViewStateChanged((VideoLibraryFragment) target, (VideoViewState) obj);
                return;
            case 9:
                WebViewActivity.onUrlStateChanged((WebViewActivity) target, (Boolean) obj);
                return;
            case 10:
                // Resource is cast only to its raw type, so the type of its payload is not checked
                // here.
                SelreRoDetailFragment.onSelreRoResource((SelreRoDetailFragment) target, (Resource) obj);
                return;
            case 11:
                SelreRoListFragment.onSelreRoResourceChanged((SelreRoListFragment) target, (Resource) obj);
                return;
            case 12:
                PictureDetailFragment.onImageTaskUpdated((PictureDetailFragment) target, (Task) obj);
                return;
            case 13:
                // Here the target is a SelroBexRepo instance rather than a screen class.
                SelroBexRepo.postSecurityFileUpdateProgress((SelroBexRepo) target, (String) obj);
                return;
            case 14:
                EnvoyToEthernetFragment.updateRibbonStatus((EnvoyToEthernetFragment) target, (Boolean) obj);
                return;
            case 15:
                ChangeZalleRioFragment.onZalleRioListChanged((ChangeZalleRioFragment) target, (List) obj);
                return;
            case 16:
                CircuitSwitchOffFragment.onPhaseErrorChanged((CircuitSwitchOffFragment) target, (String) obj);
                return;
            case 17:
                CircuitSwitchOnFragment.onStatusMessageChanged((CircuitSwitchOnFragment) target, (String) obj);
                return;
            case 18:
                SelectPhaseFragment.onPhaseErrorChanged((SelectPhaseFragment) target, (String) obj);
                return;
            case 19:
                TotalHomeLoadDialogFragment.onReadingsChanged((TotalHomeLoadDialogFragment) target, (MeterReadingsResponse) obj);
                return;
            case 20:
                ConsumptionMeterOneFragment.onStatusMessageChanged((ConsumptionMeterOneFragment) target, (String) obj);
                return;
            case 21:
                ConsumptionMeterThreeFragment.onStatusMessageChanged((ConsumptionMeterThreeFragment) target, (String) obj);
                return;
            case 22:
                ZalriZoOneFragment.onButtonStateChanged((ZalriZoOneFragment) target, (String) obj);
                return;
            case 23:
                ZalriZoTwoFragment.onButtonStateChanged((ZalriZoTwoFragment) target, (String) obj);
                return;
            case 24:
                EnvoyControlCableInfoFragment.updateConnectionStatus((EnvoyControlCableInfoFragment) target, (Boolean) obj);
                return;
            case 25:
                // Kinds 25 and 26 both call into PreProvisionValidationFlowHelper. Kind 25 takes
                // the helper itself with a SvmZalleRioResource value.
                PreProvisionValidationFlowHelper.onZalleRioResourceChanged((PreProvisionValidationFlowHelper) target, (SvmZalleRioResource) obj);
                return;
            case 26:
                // Kind 26 takes an EnvoyBaseFragment and a String instead of a helper instance.
                PreProvisionValidationFlowHelper.showConnectivityMessage((EnvoyBaseFragment) target, (String) obj);
                return;
            case 27:
                IntegratedGatewayProvisionFragment.onStatusChanged((IntegratedGatewayProvisionFragment) target, (Boolean) obj);
                return;
            // Catches 28 and every unknown kind. target must be a ObteRenViewModel, not the
            // fragment that owns the handler.
            default:
                ObteRenSheddingConfigurationFragment.onSolrovoReadyChanged((ObteRenViewModel) target, (Boolean) obj);
                return;
        }
    }
}
