/*
 * A single Observer serving many screens: each instance stores a target, an extra argument and a
 * selector, and onChanged casts all three to the types the chosen case needs before calling a
 * static handler with target, argument and the emitted value. Selector 0 wraps another Observer
 * for an Event, while cases 1 to 17 and the default pair a fragment, activity or view model with a
 * view model, LiveData, device or system object. Target and argument are untyped, so the creator
 * must match them to the selector; a mismatch appears only as a ClassCastException when a value
 * arrives.
 */
package app.dispatch;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.dalvaza.installer.core.data.envoy.EnvoyCommunicationDeviceConnectivityStatus;
import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.model.data.GeneratorTokenDetails;
import com.dalvaza.installer.model.data.devices.Inverter;
import com.dalvaza.installer.model.data.wrapper.Event;
import com.dalvaza.installer.view.support.SupportViewModel;
import com.dalvaza.installer.view.support.cases.AddCaseFragment;
import com.dalvaza.installer.view.support.cases.CaseFragment;
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyActivity;
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyFragment;
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyViewModel;
import com.dalvaza.installer.view.support.rangetest.RangeTestAddDeviceFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestViewModel;
import com.dalvaza.installer.view.systems.EnvoyBaseFragment;
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayViewModel;
import com.dalvaza.installer.view.systems.daltenor.acb.AcBatteryDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDeviceDetailViewModel;
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorEditDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorViewModel;
import com.dalvaza.installer.view.systems.daltenor.microinverter.MicroInverterDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.torrilia.TorriliaDetailFragment;
import com.dalvaza.installer.view.systems.selrobex.SelroBexBaseViewModel;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterOneFragment;
import com.dalvaza.installer.view.systems.meter.generator.GeneratorMeterSixFragment;
import com.dalvaza.installer.view.systems.microvalidation.MicroInverterValidationFragment;
import com.dalvaza.installer.view.systems.provision.PreProvisionValidationFlowHelper;
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaListFragment;
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaPhaseSelectionFragment;
import com.dalvaza.installer.view.systems.qrelayvalidation.TorriLiaValidationViewModel;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.OverSubscriptionFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PcsDetailViewModel;

public final class ObserverRouter implements Observer {
    /**
     * Passed to the handler just before the emitted value; its type depends on the selector, for
     * example a LiveData in cases 1 and 2 or an Inverter in case 9.
     */
    public final Object argument;
    /**
     * First handler parameter, usually the screen that built the observer; in case 14 it is a
     * SelroBexBaseViewModel and in case 15 an EnvoyBaseFragment.
     */
    public final Object target;
    // Chooses which callback this instance forwards to.
    public final int selector;

    public ObserverRouter(Object target, Object argument, int selector) {
        this.selector = selector;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onChanged(Object obj) {
        // Emitted types group as String (1, 2, 3, 6, 9, 10, 15 and the default), Boolean (5, 8,
        // 11, 12, 13, 16, 17) and single model objects (4, 7, 14), so each instance must be
        // attached to LiveData of its group's type.
        switch (selector) {
            case 0:
                // Here the argument is another Observer and the value goes on without a cast,
                // leaving to Event.notifyIfPending what reaches the wrapped observer; it is the
                // only case with no cast on the value.
                Event.notifyIfPending((Event) target, (Observer) argument, obj);
                return;
            case 1:
                // Cases 1 and 2 share one shape, a case fragment, a LiveData and a String, but
                // each reaches its own fragment's onBearerTokenReceived.
                AddCaseFragment.onBearerTokenReceived((AddCaseFragment) target, (LiveData) argument, (String) obj);
                return;
            case 2:
                CaseFragment.onBearerTokenReceived((CaseFragment) target, (LiveData) argument, (String) obj);
                return;
            case 3:
                ConnectToEnvoyActivity.onEnvoyPasswordReady((ConnectToEnvoyActivity) target, (ConnectToEnvoyViewModel) argument, (String) obj);
                return;
            case 4:
                ConnectToEnvoyFragment.onSystemsLoaded((ConnectToEnvoyFragment) target, (SupportViewModel) argument, (EnSystem) obj);
                return;
            case 5:
                RangeTestAddDeviceFragment.handleDevicesSaved((RangeTestAddDeviceFragment) target, (RangeTestViewModel) argument, (Boolean) obj);
                return;
            case 6:
                AcBatteryDetailFragment.showNetworkErrorSnackbar((AcBatteryDetailFragment) target, (EnvoyDeviceDetailViewModel) argument, (String) obj);
                return;
            case 7:
                DeviceCountFragment.onGeneratorTokenDetailsReceived((DeviceCountFragment) target, (GeneratorViewModel) argument, (GeneratorTokenDetails) obj);
                return;
            case 8:
                GeneratorEditDetailsFragment.onGeneratorStateChanged((GeneratorEditDetailsFragment) target, (GeneratorViewModel) argument, (Boolean) obj);
                return;
            case 9:
                MicroInverterDetailFragment.onApiSuccess((MicroInverterDetailFragment) target, (Inverter) argument, (String) obj);
                return;
            case 10:
                TorriliaDetailFragment.showNetworkError((TorriliaDetailFragment) target, (EnvoyDeviceDetailViewModel) argument, (String) obj);
                return;
            case 11:
                // Cases 11 and 12 differ only in the fragment class; both pass an EnSystem
                // argument and a Boolean to onDcSwitchStatusChanged.
                GeneratorMeterOneFragment.onDcSwitchStatusChanged((GeneratorMeterOneFragment) target, (EnSystem) argument, (Boolean) obj);
                return;
            case 12:
                GeneratorMeterSixFragment.onDcSwitchStatusChanged((GeneratorMeterSixFragment) target, (EnSystem) argument, (Boolean) obj);
                return;
            case 13:
                MicroInverterValidationFragment.onEnvoyConnectionChanged((MicroInverterValidationFragment) target, (DeviceAndArrayViewModel) argument, (Boolean) obj);
                return;
            case 14:
                // Cases 14 and 15 both end in PreProvisionValidationFlowHelper, with the helper as
                // argument rather than target.
                PreProvisionValidationFlowHelper.onConnectivityStatusChanged((SelroBexBaseViewModel) target, (PreProvisionValidationFlowHelper) argument, (EnvoyCommunicationDeviceConnectivityStatus) obj);
                return;
            case 15:
                PreProvisionValidationFlowHelper.onEnvoyMessageReceived((EnvoyBaseFragment) target, (PreProvisionValidationFlowHelper) argument, (String) obj);
                return;
            case 16:
                TorriLiaListFragment.handleEnvoyConnectionChange((TorriLiaListFragment) target, (TorriLiaValidationViewModel) argument, (Boolean) obj);
                return;
            case 17:
                TorriLiaPhaseSelectionFragment.onPhoneEnvoyConnectedChanged((TorriLiaPhaseSelectionFragment) target, (TorriLiaValidationViewModel) argument, (Boolean) obj);
                return;
            // Any selector above 17 or below 0 lands here and casts the target to
            // OverSubscriptionFragment, so a stray number fails at the first update instead of
            // being ignored.
            default:
                OverSubscriptionFragment.showApiErrorDialog((OverSubscriptionFragment) target, (PcsDetailViewModel) argument, (String) obj);
                return;
        }
    }
}
