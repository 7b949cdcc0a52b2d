package com.dalvaza.installer;

import com.dalvaza.installer.di.RepoModule;
import com.dalvaza.installer.di.UseCaseModule;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * The component types that DaggerITKApplication_HiltComponents_SingletonC and its nested
 * components extend. Hilt writes this file next to the Dagger component when it processes
 * ITKApplication; this build runs no annotation processor, so it stands here with the entry
 * points and injectors that the Dagger component implements.
 */
public final class ITKApplication_HiltComponents {
  private ITKApplication_HiltComponents() {
  }

  public abstract static class SingletonC implements ITKApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      RepoModule.AppDefaultSettingsUseCaseEntryPoint,
      RepoModule.EnvoyTariffApiCallAdapterEntryPoint,
      RepoModule.SelreRoRepoEntryPoint,
      UseCaseModule.UpdateCommissioningStateToEnvoyUseCaseEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
  }

  public abstract static class ActivityC implements
      com.dalvaza.installer.view.home.MainActivity_GeneratedInjector,
      com.dalvaza.installer.view.login.LoginActivity_GeneratedInjector,
      com.dalvaza.installer.view.postloginsetup.GeneralSetupActivity_GeneratedInjector,
      com.dalvaza.installer.view.support.envoyreplacement.LanneLixActivity_GeneratedInjector,
      com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryActivity_GeneratedInjector,
      com.dalvaza.installer.view.systems.WebViewActivity_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity_GeneratedInjector,
      com.dalvaza.installer.view.systems.rates.TariffEditorActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      GeneratedComponent {
  }

  public abstract static class FragmentC implements
      com.dalvaza.installer.integratorgateway.IntegratorGatewayDetailsFragment_GeneratedInjector,
      com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationFragment_GeneratedInjector,
      com.dalvaza.installer.view.custom.CANScanDialog_GeneratedInjector,
      com.dalvaza.installer.view.custom.EnvoyDisconnectedDialog_GeneratedInjector,
      com.dalvaza.installer.view.postloginsetup.AutoDownloadFragment_GeneratedInjector,
      com.dalvaza.installer.view.postloginsetup.LocationAccessFragment_GeneratedInjector,
      com.dalvaza.installer.view.settings.zallerio.ZalleRioFragment_GeneratedInjector,
      com.dalvaza.installer.view.support.braledex.ReplaceEnsembleDeviceFragment_GeneratedInjector,
      com.dalvaza.installer.view.support.envoyreplacement.LanneLixFragment_GeneratedInjector,
      com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoDetailFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoListFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.extender.ExtenderDetailFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.notes.filenotes.DocumentDetailFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PictureDetailFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.notes.filenotes.UploadPictureDialogFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NoteDetailFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.scan.EnterSerialNumberAndScanFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberScanFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoConnectivityFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoMIDStepsFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.gatewayconnectivity.GatewayConnectivityListFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.gatewayconnectivity.HemGatewayConnectivityFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.meter.MeterSelectionFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.provision.DeviceProvisioningListFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.provision.EnvoyControlCableInfoFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.selrobex.SelroBexFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.siteconfiguration.pcs.PCSExportLimitingFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.validation.ValidationFragment_GeneratedInjector,
      com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      GeneratedComponent {
  }

  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
  }
}
