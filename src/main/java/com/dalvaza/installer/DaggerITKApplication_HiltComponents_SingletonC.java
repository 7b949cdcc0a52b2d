/*
 * Builds and wires the app's object graph for Hilt: one application-wide component plus retained,
 * activity, fragment and view model components that each keep a reference back to it.
 * Application-wide objects are created lazily through SwitchingProvider, which maps an integer id
 * to one construction expression. Most ids are wrapped in DoubleCheck so that they are built once
 * and then shared. Child components are made through builders, each taking the parent components
 * it needs. View models are built through a class-name-keyed map of providers. Activities and
 * fragments get their fields set through member-injector calls.
 */
package com.dalvaza.installer;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.bumptech.glide.RequestManager;
import com.dalvaza.installer.defaultSettings.AppDefaultSettingsApiFetchUseCase;
import com.dalvaza.installer.defaultSettings.AppDefaultSettingsGetUseCase;
import com.dalvaza.installer.defaultSettings.AppDefaultSettingsRepo;
import com.dalvaza.installer.di.AdaptersModule_InjectDocumentsAdapterFactory;
import com.dalvaza.installer.di.AdaptersModule_InjectNotesAdapterFactory;
import com.dalvaza.installer.di.AdaptersModule_InjectPicturesAdapterFactory;
import com.dalvaza.installer.di.CommonProvidesModule;
import com.dalvaza.installer.di.CommonProvidesModule_InjectGlideFactory;
import com.dalvaza.installer.di.CommonProvidesModule_InjectGsonFactory;
import com.dalvaza.installer.di.CommonProvidesModule_ProvidesApiClientHelperFactory;
import com.dalvaza.installer.di.CommonProvidesModule_ProvidesDatabaseHelperFactory;
import com.dalvaza.installer.di.CommonProvidesModule_ProvidesDefaultAppSettingsDaoFactory;
import com.dalvaza.installer.di.CommonProvidesModule_ProvidesESSPollerFactory;
import com.dalvaza.installer.di.DaoModule_ProvideSelreRoDaoFactory;
import com.dalvaza.installer.di.NetworkModule_InjectApiClientHelperFactory;
import com.dalvaza.installer.di.NetworkModule_InjectKtorOkHttpClientFactory;
import com.dalvaza.installer.di.NetworkModule_InjectNotesApiEndPointsFactory;
import com.dalvaza.installer.di.NetworkModule_InjectSessionAndTokenManagerFactory;
import com.dalvaza.installer.di.RepoModule;
import com.dalvaza.installer.di.RepoModule_InjectABGatingManagerFactory;
import com.dalvaza.installer.di.RepoModule_InjectSupportRepoFactory;
import com.dalvaza.installer.di.RepoModule_ProvideContextFactory;
import com.dalvaza.installer.di.UseCaseModule_ProvideCheckAppRelaunchRequiredUseCaseFactory;
import com.dalvaza.installer.di.ValidationModule_ProvideAddDeviceValidationUseCaseFactory;
import com.dalvaza.installer.di.ValidationModule_ProvideAddEnchargeValidationUseCaseFactory;
import com.dalvaza.installer.integratorgateway.IntegratorGatewayDetailsFragment;
import com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationFragment;
import com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationRepo;
import com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationViewModel;
import com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.model.DynamicTariffHelper;
import com.dalvaza.installer.model.DynamicTariffHelperImpl;
import com.dalvaza.installer.model.MainActivityRepo;
import com.dalvaza.installer.model.data.ITKAppConfig;
import com.dalvaza.installer.model.local.database.DatabaseHelper;
import com.dalvaza.installer.model.local.database.defaultSettings.AppDefaultSettingsDao;
import com.dalvaza.installer.model.local.preference.PreferencesManager;
import com.dalvaza.installer.model.remote.ApiClientHelper;
import com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapter;
import com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapterImpl;
import com.dalvaza.installer.model.remote.SessionAndTokenManager;
import com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper;
import com.dalvaza.installer.utils.AppCoroutineDispatcher;
import com.dalvaza.installer.utils.AppCoroutineDispatcherImpl;
import com.dalvaza.installer.utils.DalvazaEventManager;
import com.dalvaza.installer.utils.ITKCommonUseCase;
import com.dalvaza.installer.utils.UpdateCommissioningStateToEnvoyUseCase;
import com.dalvaza.installer.utils.essupdate.EssPoller;
import com.dalvaza.installer.utils.logging.Logger;
import com.dalvaza.installer.utils.logging.TimberLoggerImpl;
import com.dalvaza.installer.utils.service.AbGatingManager;
import com.dalvaza.installer.view.custom.CANScanDialog;
import com.dalvaza.installer.view.custom.EnvoyDisconnectedDialog;
import com.dalvaza.installer.view.custom.EnvoyDisconnectedDialog_MembersInjector;
import com.dalvaza.installer.view.home.CheckAppRelaunchRequiredUseCase;
import com.dalvaza.installer.view.home.MainActivity;
import com.dalvaza.installer.view.home.MainActivitySharedViewModel;
import com.dalvaza.installer.view.home.MainActivitySharedViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.login.LoginActivity;
import com.dalvaza.installer.view.postloginsetup.AutoDownloadFragment;
import com.dalvaza.installer.view.postloginsetup.GeneralSetupActivity;
import com.dalvaza.installer.view.postloginsetup.LocationAccessFragment;
import com.dalvaza.installer.view.settings.zallerio.ZalleRioFragment;
import com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel;
import com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.support.braledex.BraleDexRepo;
import com.dalvaza.installer.view.support.braledex.BraleDexViewModel;
import com.dalvaza.installer.view.support.braledex.BraleDexViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.support.braledex.ReplaceEnsembleDeviceFragment;
import com.dalvaza.installer.view.support.braledex.usecase.ReplaceEnsembleSubDeviceUseCase;
import com.dalvaza.installer.view.support.braledex.usecase.RetireEnsembleR3DeviceUseCase;
import com.dalvaza.installer.view.support.braledex.usecase.ValidateEnsembleSubDeviceUseCase;
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixActivity;
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixFragment;
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementViewModel;
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.support.videolibrary.model.VideoLibraryRepo;
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryActivity;
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragment;
import com.dalvaza.installer.view.support.videolibrary.viewmodel.VideoLibraryFragmentViewModel;
import com.dalvaza.installer.view.support.videolibrary.viewmodel.VideoLibraryFragmentViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.SelroBexBaseRepo;
import com.dalvaza.installer.view.systems.SiteDataRepo;
import com.dalvaza.installer.view.systems.WebViewActivity;
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel;
import com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayFragment;
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity;
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment;
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationFragment;
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationRepo;
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationViewModel;
import com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoConnectivityFragment;
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoConnectivityFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoDetailFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoMIDStepsFragment;
import com.dalvaza.installer.view.systems.daltenor.solrovo.SolrovoMIDStepsFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailRepo;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailViewModel;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoCacheHelper;
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoCacheHelperImpl;
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoLocalDataSource;
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoLocalDataSourceImpl;
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRemoteDataSource;
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRemoteDataSourceImpl;
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepo;
import com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl;
import com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoDao;
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.evse.ui.SelreRoListFragment;
import com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoDetailViewModel;
import com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoDetailViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoListViewModel;
import com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoListViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.daltenor.extender.ExtenderDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.NotesAndAttachmentsFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.notes.NotesApiEndPointsService;
import com.dalvaza.installer.view.systems.daltenor.notes.NotesSharedViewModel;
import com.dalvaza.installer.view.systems.daltenor.notes.NotesSharedViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.daltenor.notes.NotesViewModel;
import com.dalvaza.installer.view.systems.daltenor.notes.NotesViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.DocumentDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.DocumentsAdapter;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicsDocsFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PictureDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PictureDetailFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicturesAdapter;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.UploadPictureDialogFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.filenotes.UploadPictureDialogFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NoteDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NoteDetailFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesAdapter;
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesFragment;
import com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.AddDeviceSerialNumbersFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.scan.EnterSerialNumberAndScanFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.EnterSerialNumberAndScanFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberActivity;
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberScanFragment;
import com.dalvaza.installer.view.systems.daltenor.scan.SerialNumberScanFragment_MembersInjector;
import com.dalvaza.installer.view.systems.daltenor.validation.AddDeviceValidationUseCase;
import com.dalvaza.installer.view.systems.daltenor.validation.AddSingleDeviceValidationUseCase;
import com.dalvaza.installer.view.systems.selrobex.SelroBexFragment;
import com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragment;
import com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragmentViewModel;
import com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragmentViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.selrobex.IqGatewayBreakerLocationCheckFragment;
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel;
import com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.gatewayconnectivity.GatewayConnectivityListFragment;
import com.dalvaza.installer.view.systems.gatewayconnectivity.HemGatewayConnectivityFragment;
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment;
import com.dalvaza.installer.view.systems.zallerio.ChangeZalleRioFragment_MembersInjector;
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel;
import com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment;
import com.dalvaza.installer.view.systems.meter.MeterSelectionFragment_MembersInjector;
import com.dalvaza.installer.view.systems.meter.MeterSelectionViewModel;
import com.dalvaza.installer.view.systems.meter.MeterSelectionViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaFragment;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaRepo;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaViewModel;
import com.dalvaza.installer.view.systems.ixrolia.IxroLiaViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.provision.DeviceProvisioningListFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyControlCableInfoFragment;
import com.dalvaza.installer.view.systems.provision.EnvoyControlCableInfoFragment_MembersInjector;
import com.dalvaza.installer.view.systems.provision.EnvoyProvisionFragment;
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionFragment;
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionFragment_MembersInjector;
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionRepo;
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionViewModel;
import com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.provision.integratedgateway.usecase.IntegratedGatewayProvisionUseCase;
import com.dalvaza.installer.view.systems.rates.TariffEditorActivity;
import com.dalvaza.installer.view.systems.rates.TariffEditorActivity_MembersInjector;
import com.dalvaza.installer.view.systems.siteconfiguration.der.DerConfigurationFragment;
import com.dalvaza.installer.view.systems.siteconfiguration.pcs.PCSExportLimitingFragment;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryFragment;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryRepo;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryViewModel;
import com.dalvaza.installer.view.systems.summary.EnvoySummaryViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment_MembersInjector;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusRepo;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusViewModel;
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusViewModel_HiltModules_KeyModule_ProvideFactory;
import com.dalvaza.installer.view.systems.validation.ValidationFragment;
import com.dalvaza.installer.view.systems.validation.ValidationRepo;
import com.dalvaza.installer.view.systems.validation.ValidationViewModel;
import com.dalvaza.installer.view.systems.validation.ValidationViewModel_HiltModules_KeyModule_ProvideFactory;
import com.google.gson.Gson;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import io.ktor.client.HttpClient;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

/**
 * The unchecked warning is suppressed for the raw Provider casts that re-type an implementation
 * provider as its interface binding, and for the (T) casts in the SwitchingProvider switches.
 */
@SuppressWarnings("unchecked")
public final class DaggerITKApplication_HiltComponents_SingletonC extends ITKApplication_HiltComponents.SingletonC {
  /**
   * This is the component's only input. Every Context and Application handed to a constructor
   * below is read from this module, each time a provider or helper runs.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * This self-reference is handed to every SwitchingProvider and child component, so they can
   * reach the singleton provider fields and helper methods from nested classes.
   */
  private final DaggerITKApplication_HiltComponents_SingletonC singletonC = this;

  /**
   * This provider is memoized, so every AppDefaultSettingsRepo built by appDefaultSettingsRepo()
   * receives this same OAuth2 API client object.
   */
  private Provider<OAuth2ApiClientKtxHelper.OAuth2ApiClient> providesApiClientHelperProvider;

  /**
   * The DAO is built from the shared DatabaseHelper (case 1 reads providesDatabaseHelperProvider),
   * so it and the DatabaseHelper are each created at most once.
   */
  private Provider<AppDefaultSettingsDao> providesDefaultAppSettingsDaoProvider;

  /**
   * One DatabaseHelper serves the settings DAO, SelreRoDao, MainActivityRepo, EnvoySummaryRepo and
   * the EnvoyDetail, IxroLia and Validation view models.
   */
  private Provider<DatabaseHelper> providesDatabaseHelperProvider;

  /**
   * This is a plain provider: each get() constructs a new EnvoyTariffApiCallAdapterImpl. In this
   * component it is read only by the memoizing wrapper bindEnvoyTariffApiCallAdapterProvider.
   */
  private Provider<EnvoyTariffApiCallAdapterImpl> envoyTariffApiCallAdapterImplProvider;

  /**
   * This is a plain provider, like the one above, and is read only through
   * bindDynamicTariffHelperProvider. As a result, one DynamicTariffHelperImpl is built in
   * practice.
   */
  private Provider<DynamicTariffHelperImpl> dynamicTariffHelperImplProvider;

  /**
   * This is the shared DynamicTariffHelper. It is used by the tariff API adapter,
   * UpdateCommissioningStateToEnvoyUseCase, IxroLiaRepo and EnvoySummaryRepo, so any state in it
   * is visible to all four.
   */
  private Provider<DynamicTariffHelper> bindDynamicTariffHelperProvider;

  /**
   * This is the memoized interface binding returned by getEnvoyTariffApiCallAdapter(). Every
   * caller gets the same adapter.
   */
  private Provider<EnvoyTariffApiCallAdapter> bindEnvoyTariffApiCallAdapterProvider;

  private Provider<SelreRoLocalDataSourceImpl> selreRoLocalDataSourceImplProvider;

  /**
   * The DAO is memoized and built from the shared DatabaseHelper. The local data source wraps this
   * single instance.
   */
  private Provider<SelreRoDao> provideSelreRoDaoProvider;

  private Provider<SelreRoLocalDataSource> bindSelreRoLocalDataSourceProvider;

  /**
   * ApiClientHelper comes from a no-argument module factory and is memoized. It is handed to
   * SelreRoRemoteDataSourceImpl.
   */
  private Provider<ApiClientHelper> injectApiClientHelperProvider;

  /**
   * SessionAndTokenManager is memoized like ApiClientHelper, so the remote data source and any
   * later reader of this provider see one instance.
   */
  private Provider<SessionAndTokenManager> injectSessionAndTokenManagerProvider;

  private Provider<SelreRoRemoteDataSourceImpl> selreRoRemoteDataSourceImplProvider;

  private Provider<SelreRoRemoteDataSource> bindSelreRoRemoteDataSourceProvider;

  /**
   * This is a plain provider: each get() returns a new SelreRoCacheHelperImpl. Only the wrapper on
   * the next field is read, so the repo sees one cache.
   */
  private Provider<SelreRoCacheHelperImpl> selreRoCacheHelperImplProvider;

  private Provider<SelreRoCacheHelper> bindSelreRoCacheHelperProvider;

  private Provider<SelreRoRepoImpl> selreRoRepoImplProvider;

  private Provider<SelreRoRepo> bindSelreRoRepoProvider;

  /**
   * AbGatingManager is memoized. Every ITKCommonUseCase, even though each one is built fresh,
   * shares this one gating manager.
   */
  private Provider<AbGatingManager> injectABGatingManagerProvider;

  /**
   * One Gson instance is injected into each fragment that takes a Gson field, among them
   * DeviceCount, EnvoyDetails, SystemStatus and the notes fragments.
   */
  private Provider<Gson> injectGsonProvider;

  /**
   * The adapter is memoized at application scope, so every PicsDocsFragment that is injected
   * receives the same DocumentsAdapter object, not one per fragment.
   */
  private Provider<DocumentsAdapter> injectDocumentsAdapterProvider;

  /**
   * The Glide RequestManager is built from the application context and memoized. PicturesAdapter,
   * PictureDetailFragment and UploadPictureDialogFragment all share it.
   */
  private Provider<RequestManager> injectGlideProvider;

  /**
   * This adapter is application-wide, like DocumentsAdapter, and is constructed with the shared
   * Glide RequestManager.
   */
  private Provider<PicturesAdapter> injectPicturesAdapterProvider;

  /**
   * This NotesAdapter is application-wide; each NotesFragment injected receives this same object.
   */
  private Provider<NotesAdapter> injectNotesAdapterProvider;

  /**
   * There is one EssPoller for the application. MeterSelectionFragment instances get it through
   * member injection.
   */
  private Provider<EssPoller> providesESSPollerProvider;

  /**
   * This is a plain provider for TimberLoggerImpl. It is reached only through bindLoggerProvider,
   * which shares one Logger.
   */
  private Provider<TimberLoggerImpl> timberLoggerImplProvider;

  private Provider<Logger> bindLoggerProvider;

  /**
   * The memoized AddDeviceValidationUseCase is built on top of the memoized
   * AddSingleDeviceValidationUseCase (case 20 reads case 21's provider).
   */
  private Provider<AddDeviceValidationUseCase> provideAddDeviceValidationUseCaseProvider;

  private Provider<AddSingleDeviceValidationUseCase> provideAddEnchargeValidationUseCaseProvider;

  /**
   * This is a plain provider for AppCoroutineDispatcherImpl, reached only through the memoized
   * interface binding on the next field.
   */
  private Provider<AppCoroutineDispatcherImpl> appCoroutineDispatcherImplProvider;

  /**
   * The shared dispatcher is passed to most view models that run background work, for example
   * BaseGatewayConnectivity, BraleDex, EnvoySummary and SelreRo.
   */
  private Provider<AppCoroutineDispatcher> bindAppCoroutineDispatcherProvider;

  /**
   * The event manager is memoized and read by the IQBatteryPhaseValidation and
   * IntegratorGatewayValidation view models.
   */
  private Provider<DalvazaEventManager> providesDalvazaEventManagerProvider;

  /**
   * The PreferencesManager is memoized. In this file only IntegratorGatewayValidationViewModel
   * receives it.
   */
  private Provider<PreferencesManager> providesPreferenceManagerProvider;

  private Provider<CheckAppRelaunchRequiredUseCase> provideCheckAppRelaunchRequiredUseCaseProvider;

  /**
   * The MainActivityRepo is memoized. Every MainActivitySharedViewModel shares it, together with
   * the DatabaseHelper that it wraps.
   */
  private Provider<MainActivityRepo> mainActivityRepoProvider;

  /**
   * The notes endpoints service is built once from the shared Ktor HttpClient. Each NotesViewModel
   * gets this same service.
   */
  private Provider<NotesApiEndPointsService> injectNotesApiEndPointsProvider;

  /**
   * The Ktor HttpClient is memoized and built from the application context. Its only reader in
   * this file is the notes endpoints provider (case 27).
   */
  private Provider<HttpClient> injectKtorOkHttpClientProvider;

  /**
   * The constructor only wires providers. No dependency object is created until the first get(),
   * so building the component is cheap and all costs are deferred.
   */
  private DaggerITKApplication_HiltComponents_SingletonC(
      ApplicationContextModule applicationContextModuleParam) {
    // The module is stored before initialize runs. No provider reads it during wiring, but every
    // later get() does.
    this.applicationContextModule = applicationContextModuleParam;
    initialize(applicationContextModuleParam);

  }

  /**
   * This is the entry point for creating the component: call applicationContextModule(...) and
   * then build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns every provider field before the constructor returns. No get() is called here, so the
   * order of assignments does not affect construction. What matters is that every field is set
   * before the first lookup. For example, case 5 reads three bind providers that are assigned only
   * after selreRoRepoImplProvider would be needed, and this works because reads happen lazily.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationContextModule applicationContextModuleParam) {
    // DoubleCheck wraps SwitchingProvider id 0. The first get() runs case 0 and caches the result,
    // and later calls return the same object under double-checked locking.
    this.providesApiClientHelperProvider = DoubleCheck.provider(new SwitchingProvider<OAuth2ApiClientKtxHelper.OAuth2ApiClient>(singletonC, 0));
    this.providesDefaultAppSettingsDaoProvider = DoubleCheck.provider(new SwitchingProvider<AppDefaultSettingsDao>(singletonC, 1));
    this.providesDatabaseHelperProvider = DoubleCheck.provider(new SwitchingProvider<DatabaseHelper>(singletonC, 2));
    // Ids 3 and 4 are left unmemoized here. Their memoizing wrappers are created two lines below
    // and are what callers use.
    this.envoyTariffApiCallAdapterImplProvider = new SwitchingProvider<>(singletonC, 3);
    this.dynamicTariffHelperImplProvider = new SwitchingProvider<>(singletonC, 4);
    // Re-typing DynamicTariffHelperImpl's provider as the interface needs a raw cast. DoubleCheck
    // then makes the binding a single shared instance.
    this.bindDynamicTariffHelperProvider = DoubleCheck.provider((Provider) dynamicTariffHelperImplProvider);
    this.bindEnvoyTariffApiCallAdapterProvider = DoubleCheck.provider((Provider) envoyTariffApiCallAdapterImplProvider);
    // The DAO (id 7) is wired before the local data source that reads it, but only the lazy
    // reading order matters: case 6 calls provideSelreRoDaoProvider.get() when it runs.
    this.provideSelreRoDaoProvider = DoubleCheck.provider(new SwitchingProvider<SelreRoDao>(singletonC, 7));
    // Case 6 constructs a new SelreRoLocalDataSourceImpl each time. Only the interface binding
    // on the next line is shared.
    this.selreRoLocalDataSourceImplProvider = new SwitchingProvider<>(singletonC, 6);
    this.bindSelreRoLocalDataSourceProvider = DoubleCheck.provider((Provider) selreRoLocalDataSourceImplProvider);
    // Ids 9 and 10 are assigned before id 8 on purpose-free order. Ids need not be ascending; each
    // id only has to match its case in SwitchingProvider.get().
    this.injectApiClientHelperProvider = DoubleCheck.provider(new SwitchingProvider<ApiClientHelper>(singletonC, 9));
    this.injectSessionAndTokenManagerProvider = DoubleCheck.provider(new SwitchingProvider<SessionAndTokenManager>(singletonC, 10));
    // This is a plain provider: case 8 makes a new SelreRoRemoteDataSourceImpl per call. It is
    // shared through the wrapper below.
    this.selreRoRemoteDataSourceImplProvider = new SwitchingProvider<>(singletonC, 8);
    this.bindSelreRoRemoteDataSourceProvider = DoubleCheck.provider((Provider) selreRoRemoteDataSourceImplProvider);
    // Case 11 constructs a SelreRoCacheHelperImpl with no arguments. The wrapper below makes that
    // cache the one handed to the repo.
    this.selreRoCacheHelperImplProvider = new SwitchingProvider<>(singletonC, 11);
    this.bindSelreRoCacheHelperProvider = DoubleCheck.provider((Provider) selreRoCacheHelperImplProvider);
    // Case 5 combines the local data source, remote data source and cache helper into
    // SelreRoRepoImpl. Those three come through their memoized interface bindings.
    this.selreRoRepoImplProvider = new SwitchingProvider<>(singletonC, 5);
    // SelreRoRepo is shared across the whole application through this wrapper. ITKCommonUseCase,
    // IxroLiaRepo and both EV charger view models all read the same instance.
    this.bindSelreRoRepoProvider = DoubleCheck.provider((Provider) selreRoRepoImplProvider);
    this.injectABGatingManagerProvider = DoubleCheck.provider(new SwitchingProvider<AbGatingManager>(singletonC, 12));
    this.injectGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonC, 13));
    this.injectDocumentsAdapterProvider = DoubleCheck.provider(new SwitchingProvider<DocumentsAdapter>(singletonC, 14));
    // Glide (id 16) and the pictures adapter (id 15) are wired in either order. Case 15 pulls
    // Glide through injectGlideProvider only when it first runs.
    this.injectGlideProvider = DoubleCheck.provider(new SwitchingProvider<RequestManager>(singletonC, 16));
    this.injectPicturesAdapterProvider = DoubleCheck.provider(new SwitchingProvider<PicturesAdapter>(singletonC, 15));
    this.injectNotesAdapterProvider = DoubleCheck.provider(new SwitchingProvider<NotesAdapter>(singletonC, 17));
    this.providesESSPollerProvider = DoubleCheck.provider(new SwitchingProvider<EssPoller>(singletonC, 18));
    // The logger follows the same plain-provider-plus-wrapper pattern as the tariff and SelreRo
    // bindings above.
    this.timberLoggerImplProvider = new SwitchingProvider<>(singletonC, 19);
    this.bindLoggerProvider = DoubleCheck.provider((Provider) timberLoggerImplProvider);
    // When first built, id 20 calls provideAddEnchargeValidationUseCaseProvider.get(), so both
    // validation use cases are created together.
    this.provideAddDeviceValidationUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<AddDeviceValidationUseCase>(singletonC, 20));
    this.provideAddEnchargeValidationUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<AddSingleDeviceValidationUseCase>(singletonC, 21));
    this.appCoroutineDispatcherImplProvider = new SwitchingProvider<>(singletonC, 22);
    this.bindAppCoroutineDispatcherProvider = DoubleCheck.provider((Provider) appCoroutineDispatcherImplProvider);
    this.providesDalvazaEventManagerProvider = DoubleCheck.provider(new SwitchingProvider<DalvazaEventManager>(singletonC, 23));
    this.providesPreferenceManagerProvider = DoubleCheck.provider(new SwitchingProvider<PreferencesManager>(singletonC, 24));
    this.provideCheckAppRelaunchRequiredUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<CheckAppRelaunchRequiredUseCase>(singletonC, 25));
    this.mainActivityRepoProvider = DoubleCheck.provider(new SwitchingProvider<MainActivityRepo>(singletonC, 26));
    this.injectNotesApiEndPointsProvider = DoubleCheck.provider(new SwitchingProvider<NotesApiEndPointsService>(singletonC, 27));
    this.injectKtorOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<HttpClient>(singletonC, 28));
  }

  /**
   * The application object receives no fields from this component, so the body is empty.
   */
  @Override
  public void injectITKApplication(ITKApplication iTKApplication) {
  }

  /**
   * Returns the shared immutable empty set. No value is contributed for this flag.
   */
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return Collections.<Boolean>emptySet();
  }

  /**
   * Each call builds a new use case around a new AppDefaultSettingsRepo. The repo's OAuth2 client
   * and DAO are the memoized singletons, so the persistent state is still shared.
   */
  @Override
  public AppDefaultSettingsGetUseCase getAppDefaultSettingsUseCase() {
    return new AppDefaultSettingsGetUseCase(appDefaultSettingsRepo());
  }

  /**
   * Returns the memoized adapter. Its first retrieval also builds the shared DynamicTariffHelper,
   * since case 3 needs it.
   */
  @Override
  public EnvoyTariffApiCallAdapter getEnvoyTariffApiCallAdapter() {
    return bindEnvoyTariffApiCallAdapterProvider.get();
  }

  /**
   * The first call builds SelreRoRepoImpl and, through it, the local data source, DAO,
   * DatabaseHelper, remote data source, API helper, token manager and cache helper.
   */
  @Override
  public SelreRoRepo getSelreRoRepo() {
    return bindSelreRoRepoProvider.get();
  }

  /**
   * A new use case is made per call. It is given the raw application context and the shared
   * DynamicTariffHelper, so tariff state is common with the tariff adapter.
   */
  @Override
  public UpdateCommissioningStateToEnvoyUseCase getUpdateCommissioningStateToEnvoyUseCase() {
    return new UpdateCommissioningStateToEnvoyUseCase(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), bindDynamicTariffHelperProvider.get());
  }

  /**
   * Each call returns a new builder, and each build() on it creates a separate retained component
   * with its own lifecycle object.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder(singletonC);
  }

  /**
   * The builder holds the one required module until build(). It cannot be created outside this
   * class except through the static builder() method.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Passing null throws NullPointerException from checkNotNull, so a null module is rejected at
     * the setter rather than at build().
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws IllegalStateException if applicationContextModule(...) was never called. Each
     * successful build creates an independent component with its own set of singletons.
     */
    public ITKApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerITKApplication_HiltComponents_SingletonC(applicationContextModule);
    }
  }

  /**
   * Needs no input beyond the parent singleton, so build() can be called directly.
   */
  public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    private ActivityRetainedCBuilder(
        DaggerITKApplication_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
    }

    @Override
    public ITKApplication_HiltComponents.ActivityRetainedC build() {
      // A new retained component per build. It wires its own lifecycle provider in its
      // constructor.
      return new ActivityRetainedCImpl(singletonC);
    }
  }

  /**
   * Collects the Activity that the activity component is built for. It keeps links to both
   * ancestor components so the activity component can reach them.
   */
  public static final class ActivityCBuilder implements ActivityComponentBuilder {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(DaggerITKApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Rejects null with NullPointerException. The method returns this so the call can be chained
     * into build().
     */
    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    /**
     * Fails with IllegalStateException when activity(...) was not called before build().
     */
    @Override
    public ITKApplication_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonC, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds fragment components. It carries the singleton, retained and activity components so that
   * member injection and view model lookups can reach each level.
   */
  public static final class FragmentCBuilder implements FragmentComponentBuilder {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(DaggerITKApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    /**
     * A null fragment is rejected at once by checkNotNull.
     */
    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    /**
     * Requires fragment(...) to have been called. Each build returns a new FragmentCImpl for that
     * fragment.
     */
    @Override
    public ITKApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonC, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builds a view model component for one SavedStateHandle, under the given retained component, so
   * view models hang off the retained scope rather than the activity scope.
   */
  public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelCBuilder(DaggerITKApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Rejects a null handle with NullPointerException.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    /**
     * Throws IllegalStateException if no handle was supplied. Each build makes a fresh
     * ViewModelCImpl with its own unmemoized providers.
     */
    @Override
    public ITKApplication_HiltComponents.ViewModelC build() {
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonC, activityRetainedCImpl, savedStateHandle);
    }
  }

  /**
   * The retained component sits between the singleton and the activity and view model components.
   * Its only scoped object is the ActivityRetainedLifecycle.
   */
  public static final class ActivityRetainedCImpl extends ITKApplication_HiltComponents.ActivityRetainedC {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    /**
     * This self-reference is passed to the SwitchingProvider and to child builders so they can
     * name this component as their parent.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider<ActivityRetainedLifecycle> lifecycleProvider;

    private ActivityRetainedCImpl(DaggerITKApplication_HiltComponents_SingletonC singletonC) {
      this.singletonC = singletonC;
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // Memoized per retained component. Each retained component therefore has exactly one
      // lifecycle object however many times getActivityRetainedLifecycle() is called.
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonC, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every activity component built from here shares this retained component, and through it
      // the same lifecycle object.
      return new ActivityCBuilder(singletonC, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return lifecycleProvider.get();
    }

    /**
     * Has a single id, 0, for the lifecycle. It uses the same id-switch scheme as the
     * singleton-level provider.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      public SwitchingProvider(DaggerITKApplication_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          // Any id without a case signals wrong wiring and fails fast with AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Fragment component. It holds no scoped objects of its own; member injection pulls values from
   * the singleton component.
   */
  public static final class FragmentCImpl extends ITKApplication_HiltComponents.FragmentC {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(DaggerITKApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegates to the host activity's component, so a fragment's view models are created by the
     * same factory setup that its activity uses.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Overrides with empty bodies set no fields on that type. Overrides that do set fields forward
     * to the private helpers at the end of this class.
     */
    @Override
    public void injectAutoDownloadFragment(AutoDownloadFragment fragment) {
    }

    @Override
    public void injectCANScanDialog(CANScanDialog dialog) {
    }

    /**
     * Forwards to the helper, which sets the dialog's common use case.
     */
    @Override
    public void injectEnvoyDisconnectedDialog(EnvoyDisconnectedDialog dialog) {
      injectEnvoyDisconnectedDialog2(dialog);
    }

    @Override
    public void injectLocationAccessFragment(LocationAccessFragment fragment) {
    }

    @Override
    public void injectDeviceAndArrayFragment(DeviceAndArrayFragment fragment) {
    }

    /**
     * Forwards to the helper, which sets two fields: the common use case and Gson.
     */
    @Override
    public void injectDeviceCountFragment(DeviceCountFragment fragment) {
      injectDeviceCountFragment2(fragment);
    }

    @Override
    public void injectSelroBexFragment(SelroBexFragment fragment) {
    }

    @Override
    public void injectEnvoyDetailsFragment(EnvoyDetailsFragment fragment) {
      injectEnvoyDetailsFragment2(fragment);
    }

    @Override
    public void injectGatewayConnectivityListFragment(GatewayConnectivityListFragment fragment) {
    }

    @Override
    public void injectHemGatewayConnectivityFragment(HemGatewayConnectivityFragment fragment) {
    }

    @Override
    public void injectExtenderDetailFragment(ExtenderDetailFragment fragment) {
    }

    @Override
    public void injectSelreRoListFragment(SelreRoListFragment fragment) {
    }

    @Override
    public void injectSelreRoDetailFragment(SelreRoDetailFragment fragment) {
    }

    /**
     * Only Gson is injected into this fragment.
     */
    @Override
    public void injectChangeZalleRioFragment(ChangeZalleRioFragment fragment) {
      injectChangeZalleRioFragment2(fragment);
    }

    @Override
    public void injectZalleRioFragment(ZalleRioFragment fragment) {
    }

    /**
     * The fragment receives the application-wide EssPoller.
     */
    @Override
    public void injectMeterSelectionFragment(MeterSelectionFragment fragment) {
      injectMeterSelectionFragment2(fragment);
    }

    @Override
    public void injectEnvoySummaryFragment(EnvoySummaryFragment fragment) {
    }

    /**
     * The support repo is taken straight from the module factory on each injection. It is not
     * memoized in this component.
     */
    @Override
    public void injectEnvoyControlCableInfoFragment(EnvoyControlCableInfoFragment fragment) {
      injectEnvoyControlCableInfoFragment2(fragment);
    }

    @Override
    public void injectEnvoyProvisionFragment(EnvoyProvisionFragment fragment) {
    }

    @Override
    public void injectSolrovoConnectivityFragment(SolrovoConnectivityFragment fragment) {
      injectSolrovoConnectivityFragment2(fragment);
    }

    @Override
    public void injectSolrovoDetailFragment(SolrovoDetailFragment fragment) {
      injectSolrovoDetailFragment2(fragment);
    }

    @Override
    public void injectSolrovoMIDStepsFragment(SolrovoMIDStepsFragment fragment) {
      injectSolrovoMIDStepsFragment2(fragment);
    }

    @Override
    public void injectDeviceProvisioningListFragment(DeviceProvisioningListFragment fragment) {
    }

    /**
     * Only the shared Logger is injected here.
     */
    @Override
    public void injectIntegratedGatewayProvisionFragment(IntegratedGatewayProvisionFragment fragment) {
      injectIntegratedGatewayProvisionFragment2(fragment);
    }

    @Override
    public void injectEnterSerialNumberAndScanFragment(EnterSerialNumberAndScanFragment fragment) {
      injectEnterSerialNumberAndScanFragment2(fragment);
    }

    /**
     * Receives both a fresh ITKCommonUseCase and a support repo from the module factory.
     */
    @Override
    public void injectAddDeviceSerialNumbersFragment(AddDeviceSerialNumbersFragment fragment) {
      injectAddDeviceSerialNumbersFragment2(fragment);
    }

    @Override
    public void injectSerialNumberScanFragment(SerialNumberScanFragment fragment) {
      injectSerialNumberScanFragment2(fragment);
    }

    @Override
    public void injectValidationFragment(ValidationFragment fragment) {
    }

    @Override
    public void injectSystemStatusFragment(SystemStatusFragment fragment) {
      injectSystemStatusFragment2(fragment);
    }

    @Override
    public void injectIxroLiaFragment(IxroLiaFragment fragment) {
    }

    @Override
    public void injectIQBatteryPhaseValidationFragment(IQBatteryPhaseValidationFragment fragment) {
    }

    @Override
    public void injectIntegratorGatewayValidationFragment(IntegratorGatewayValidationFragment fragment) {
    }

    /**
     * Gson is the only field set on this fragment.
     */
    @Override
    public void injectNotesAndAttachmentsFragment(NotesAndAttachmentsFragment fragment) {
      injectNotesAndAttachmentsFragment2(fragment);
    }

    @Override
    public void injectNoteDetailFragment(NoteDetailFragment fragment) {
      injectNoteDetailFragment2(fragment);
    }

    /**
     * The shared Glide RequestManager is the only field set here.
     */
    @Override
    public void injectPictureDetailFragment(PictureDetailFragment fragment) {
      injectPictureDetailFragment2(fragment);
    }

    @Override
    public void injectDocumentDetailFragment(DocumentDetailFragment fragment) {
    }

    @Override
    public void injectUploadPictureDialogFragment(UploadPictureDialogFragment fragment) {
      injectUploadPictureDialogFragment2(fragment);
    }

    @Override
    public void injectNotesFragment(NotesFragment fragment) {
      injectNotesFragment2(fragment);
    }

    /**
     * Forwards to the helper, which sets Gson and both file adapters.
     */
    @Override
    public void injectPicsDocsFragment(PicsDocsFragment fragment) {
      injectPicsDocsFragment2(fragment);
    }

    @Override
    public void injectIqGatewayBreakerLocationCheckFragment(IqGatewayBreakerLocationCheckFragment fragment) {
    }

    @Override
    public void injectEnvoyTroubleshootingTipsFragment(EnvoyTroubleshootingTipsFragment fragment) {
    }

    @Override
    public void injectIntegratorGatewayDetailsFragment(IntegratorGatewayDetailsFragment fragment) {
    }

    @Override
    public void injectReplaceEnsembleDeviceFragment(ReplaceEnsembleDeviceFragment fragment) {
    }

    @Override
    public void injectLanneLixFragment(LanneLixFragment fragment) {
    }

    @Override
    public void injectPCSExportLimitingFragment(PCSExportLimitingFragment fragment) {
    }

    @Override
    public void injectDerConfigurationFragment(DerConfigurationFragment fragment) {
    }

    @Override
    public void injectVideoLibraryFragment(VideoLibraryFragment fragment) {
    }

    /**
     * Each injection builds a new ITKCommonUseCase via singletonC.iTKCommonUseCase(), so two
     * dialogs never share one use case object, though they do share its gating manager and
     * SelreRoRepo.
     */
    private EnvoyDisconnectedDialog injectEnvoyDisconnectedDialog2(EnvoyDisconnectedDialog instance) {
      EnvoyDisconnectedDialog_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      return instance;
    }

    /**
     * The setter order is Gson after the common use case. Both values are ready before injection
     * starts, so the order has no effect.
     */
    private DeviceCountFragment injectDeviceCountFragment2(DeviceCountFragment instance) {
      DeviceCountFragment_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      DeviceCountFragment_MembersInjector.injectGson(instance, singletonC.injectGsonProvider.get());
      return instance;
    }

    /**
     * The same two members as DeviceCountFragment are set, in the opposite order.
     */
    private EnvoyDetailsFragment injectEnvoyDetailsFragment2(EnvoyDetailsFragment instance) {
      EnvoyDetailsFragment_MembersInjector.injectGson(instance, singletonC.injectGsonProvider.get());
      EnvoyDetailsFragment_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      return instance;
    }

    private ChangeZalleRioFragment injectChangeZalleRioFragment2(
        ChangeZalleRioFragment instance) {
      ChangeZalleRioFragment_MembersInjector.injectGson(instance, singletonC.injectGsonProvider.get());
      return instance;
    }

    private MeterSelectionFragment injectMeterSelectionFragment2(MeterSelectionFragment instance) {
      MeterSelectionFragment_MembersInjector.injectEssPoller(instance, singletonC.providesESSPollerProvider.get());
      return instance;
    }

    private EnvoyControlCableInfoFragment injectEnvoyControlCableInfoFragment2(
        EnvoyControlCableInfoFragment instance) {
      // RepoModule's factory method is called on each injection. Whether it returns a new repo
      // depends on that factory.
      EnvoyControlCableInfoFragment_MembersInjector.injectSupportRepo(instance, RepoModule_InjectSupportRepoFactory.injectSupportRepo());
      return instance;
    }

    private SolrovoConnectivityFragment injectSolrovoConnectivityFragment2(
        SolrovoConnectivityFragment instance) {
      SolrovoConnectivityFragment_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      return instance;
    }

    private SolrovoDetailFragment injectSolrovoDetailFragment2(SolrovoDetailFragment instance) {
      SolrovoDetailFragment_MembersInjector.injectSupportRepo(instance, RepoModule_InjectSupportRepoFactory.injectSupportRepo());
      return instance;
    }

    private SolrovoMIDStepsFragment injectSolrovoMIDStepsFragment2(SolrovoMIDStepsFragment instance) {
      SolrovoMIDStepsFragment_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      return instance;
    }

    private IntegratedGatewayProvisionFragment injectIntegratedGatewayProvisionFragment2(
        IntegratedGatewayProvisionFragment instance) {
      // The logger comes from the memoized binding, so this fragment logs through the same
      // TimberLoggerImpl as the provisioning use case and repo.
      IntegratedGatewayProvisionFragment_MembersInjector.injectLogger(instance, singletonC.bindLoggerProvider.get());
      return instance;
    }

    private EnterSerialNumberAndScanFragment injectEnterSerialNumberAndScanFragment2(
        EnterSerialNumberAndScanFragment instance) {
      EnterSerialNumberAndScanFragment_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      return instance;
    }

    private AddDeviceSerialNumbersFragment injectAddDeviceSerialNumbersFragment2(
        AddDeviceSerialNumbersFragment instance) {
      AddDeviceSerialNumbersFragment_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      AddDeviceSerialNumbersFragment_MembersInjector.injectSupportRepo(instance, RepoModule_InjectSupportRepoFactory.injectSupportRepo());
      return instance;
    }

    private SerialNumberScanFragment injectSerialNumberScanFragment2(SerialNumberScanFragment instance) {
      SerialNumberScanFragment_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      return instance;
    }

    private SystemStatusFragment injectSystemStatusFragment2(SystemStatusFragment instance) {
      SystemStatusFragment_MembersInjector.injectGson(instance, singletonC.injectGsonProvider.get());
      return instance;
    }

    private NotesAndAttachmentsFragment injectNotesAndAttachmentsFragment2(
        NotesAndAttachmentsFragment instance) {
      NotesAndAttachmentsFragment_MembersInjector.injectGson(instance, singletonC.injectGsonProvider.get());
      return instance;
    }

    private NoteDetailFragment injectNoteDetailFragment2(NoteDetailFragment instance) {
      NoteDetailFragment_MembersInjector.injectGson(instance, singletonC.injectGsonProvider.get());
      return instance;
    }

    private PictureDetailFragment injectPictureDetailFragment2(PictureDetailFragment instance) {
      // Uses the application-wide RequestManager, which is tied to the application context rather
      // than to this fragment.
      PictureDetailFragment_MembersInjector.injectGlide(instance, singletonC.injectGlideProvider.get());
      return instance;
    }

    private UploadPictureDialogFragment injectUploadPictureDialogFragment2(
        UploadPictureDialogFragment instance) {
      // Shares the same RequestManager as the picture detail fragment and PicturesAdapter.
      UploadPictureDialogFragment_MembersInjector.injectGlide(instance, singletonC.injectGlideProvider.get());
      return instance;
    }

    private NotesFragment injectNotesFragment2(NotesFragment instance) {
      // The NotesAdapter is memoized at application scope. A second NotesFragment receives the
      // very same adapter object as the first.
      NotesFragment_MembersInjector.injectNotesAdapter(instance, singletonC.injectNotesAdapterProvider.get());
      NotesFragment_MembersInjector.injectGson(instance, singletonC.injectGsonProvider.get());
      return instance;
    }

    /**
     * Both adapters are application-wide singletons. The pictures adapter's first get() also
     * creates the shared Glide RequestManager.
     */
    private PicsDocsFragment injectPicsDocsFragment2(PicsDocsFragment instance) {
      PicsDocsFragment_MembersInjector.injectGson(instance, singletonC.injectGsonProvider.get());
      PicsDocsFragment_MembersInjector.injectDocumentsAdapter(instance, singletonC.injectDocumentsAdapterProvider.get());
      PicsDocsFragment_MembersInjector.injectPicturesAdapter(instance, singletonC.injectPicturesAdapterProvider.get());
      return instance;
    }
  }

  /**
   * View model component. It exposes a provider per view model, keyed by class name, and builds
   * repos and use cases fresh for each view model.
   */
  public static final class ViewModelCImpl extends ITKApplication_HiltComponents.ViewModelC {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * None of these providers is memoized. Each get() runs its SwitchingProvider case and
     * constructs a new view model.
     */
    private Provider<AddDevicesViewModel> addDevicesViewModelProvider;

    private Provider<BaseGatewayConnectivityViewModel> baseGatewayConnectivityViewModelProvider;

    private Provider<BraleDexViewModel> braleDexViewModelProvider;

    private Provider<EnvoyDetailViewModel> envoyDetailViewModelProvider;

    private Provider<EnvoyReplacementViewModel> envoyReplacementViewModelProvider;

    private Provider<EnvoySummaryViewModel> envoySummaryViewModelProvider;

    private Provider<EnvoyTroubleshootingTipsFragmentViewModel> envoyTroubleshootingTipsFragmentViewModelProvider;

    private Provider<SelreRoDetailViewModel> selreRoDetailViewModelProvider;

    private Provider<SelreRoListViewModel> selreRoListViewModelProvider;

    private Provider<ZalleRioSharedViewModel> zalleRioSharedViewModelProvider;

    private Provider<ZalleRioViewModel> zalleRioViewModelProvider;

    private Provider<IQBatteryPhaseValidationViewModel> iQBatteryPhaseValidationViewModelProvider;

    private Provider<IntegratedGatewayProvisionViewModel> integratedGatewayProvisionViewModelProvider;

    private Provider<IntegratorGatewayValidationViewModel> integratorGatewayValidationViewModelProvider;

    private Provider<MainActivitySharedViewModel> mainActivitySharedViewModelProvider;

    private Provider<MeterSelectionViewModel> meterSelectionViewModelProvider;

    private Provider<NotesSharedViewModel> notesSharedViewModelProvider;

    private Provider<NotesViewModel> notesViewModelProvider;

    private Provider<IxroLiaViewModel> ixroLiaViewModelProvider;

    private Provider<SystemStatusViewModel> systemStatusViewModelProvider;

    private Provider<ValidationViewModel> validationViewModelProvider;

    private Provider<VideoLibraryFragmentViewModel> videoLibraryFragmentViewModelProvider;

    private ViewModelCImpl(DaggerITKApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam) {
      // Ids 0 to 21 follow the same order as the map entries and key set below. Adding a view
      // model needs a field, an id here, a case in SwitchingProvider, a map entry and a key.
      this.addDevicesViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 0);
      this.baseGatewayConnectivityViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 1);
      this.braleDexViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 2);
      this.envoyDetailViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 3);
      this.envoyReplacementViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 4);
      this.envoySummaryViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 5);
      this.envoyTroubleshootingTipsFragmentViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 6);
      this.selreRoDetailViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 7);
      this.selreRoListViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 8);
      this.zalleRioSharedViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 9);
      this.zalleRioViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 10);
      this.iQBatteryPhaseValidationViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 11);
      this.integratedGatewayProvisionViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 12);
      this.integratorGatewayValidationViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 13);
      this.mainActivitySharedViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 14);
      this.meterSelectionViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 15);
      this.notesSharedViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 16);
      this.notesViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 17);
      this.ixroLiaViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 18);
      this.systemStatusViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 19);
      this.validationViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 20);
      this.videoLibraryFragmentViewModelProvider = new SwitchingProvider<>(singletonC, activityRetainedCImpl, viewModelCImpl, 21);
    }

    /**
     * Builds a new map of 22 entries on each call, keyed by the view model's fully qualified class
     * name. Raw casts re-type each specific provider as Provider<ViewModel>.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(22).put("com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel", ((Provider) addDevicesViewModelProvider)).put("com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel", ((Provider) baseGatewayConnectivityViewModelProvider)).put("com.dalvaza.installer.view.support.braledex.BraleDexViewModel", ((Provider) braleDexViewModelProvider)).put("com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailViewModel", ((Provider) envoyDetailViewModelProvider)).put("com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementViewModel", ((Provider) envoyReplacementViewModelProvider)).put("com.dalvaza.installer.view.systems.summary.EnvoySummaryViewModel", ((Provider) envoySummaryViewModelProvider)).put("com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragmentViewModel", ((Provider) envoyTroubleshootingTipsFragmentViewModelProvider)).put("com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoDetailViewModel", ((Provider) selreRoDetailViewModelProvider)).put("com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoListViewModel", ((Provider) selreRoListViewModelProvider)).put("com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel", ((Provider) zalleRioSharedViewModelProvider)).put("com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel", ((Provider) zalleRioViewModelProvider)).put("com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationViewModel", ((Provider) iQBatteryPhaseValidationViewModelProvider)).put("com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionViewModel", ((Provider) integratedGatewayProvisionViewModelProvider)).put("com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationViewModel", ((Provider) integratorGatewayValidationViewModelProvider)).put("com.dalvaza.installer.view.home.MainActivitySharedViewModel", ((Provider) mainActivitySharedViewModelProvider)).put("com.dalvaza.installer.view.systems.meter.MeterSelectionViewModel", ((Provider) meterSelectionViewModelProvider)).put("com.dalvaza.installer.view.systems.daltenor.notes.NotesSharedViewModel", ((Provider) notesSharedViewModelProvider)).put("com.dalvaza.installer.view.systems.daltenor.notes.NotesViewModel", ((Provider) notesViewModelProvider)).put("com.dalvaza.installer.view.systems.ixrolia.IxroLiaViewModel", ((Provider) ixroLiaViewModelProvider)).put("com.dalvaza.installer.view.systems.systemstatus.SystemStatusViewModel", ((Provider) systemStatusViewModelProvider)).put("com.dalvaza.installer.view.systems.validation.ValidationViewModel", ((Provider) validationViewModelProvider)).put("com.dalvaza.installer.view.support.videolibrary.viewmodel.VideoLibraryFragmentViewModel", ((Provider) videoLibraryFragmentViewModelProvider)).build();
    }

    /**
     * Calls integratedGatewayProvisionRepo() itself, so the use case holds a different repo object
     * from the one passed separately into IntegratedGatewayProvisionViewModel.
     */
    private IntegratedGatewayProvisionUseCase integratedGatewayProvisionUseCase() {
      return new IntegratedGatewayProvisionUseCase(integratedGatewayProvisionRepo(), singletonC.bindLoggerProvider.get());
    }

    /**
     * A new repo per call, built with the raw application context and the shared Logger.
     */
    private IntegratedGatewayProvisionRepo integratedGatewayProvisionRepo() {
      return new IntegratedGatewayProvisionRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.bindLoggerProvider.get());
    }

    /**
     * Creates its own BraleDexRepo. The validate use case gets a different instance, so the
     * two share no repo state.
     */
    private ReplaceEnsembleSubDeviceUseCase replaceEnsembleSubDeviceUseCase() {
      return new ReplaceEnsembleSubDeviceUseCase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), new BraleDexRepo());
    }

    /**
     * Built the same way as the replace use case, with the raw application context and a new
     * BraleDexRepo.
     */
    private ValidateEnsembleSubDeviceUseCase validateEnsembleSubDeviceUseCase() {
      return new ValidateEnsembleSubDeviceUseCase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), new BraleDexRepo());
    }

    /**
     * This use case takes only the application context, with no repo.
     */
    private RetireEnsembleR3DeviceUseCase retireEnsembleR3DeviceUseCase() {
      return new RetireEnsembleR3DeviceUseCase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));
    }

    /**
     * A new fetch use case per call. The repo it wraps is new too, but holds the memoized OAuth2
     * client and settings DAO.
     */
    private AppDefaultSettingsApiFetchUseCase appDefaultSettingsApiFetchUseCase() {
      return new AppDefaultSettingsApiFetchUseCase(singletonC.appDefaultSettingsRepo());
    }

    /**
     * The repo is made per call from the raw application context only.
     */
    private IQBatteryPhaseValidationRepo iQBatteryPhaseValidationRepo() {
      return new IQBatteryPhaseValidationRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));
    }

    private IntegratorGatewayValidationRepo integratorGatewayValidationRepo() {
      return new IntegratorGatewayValidationRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));
    }

    /**
     * Unlike the other repos here, this one receives its context through context(), which passes
     * it through RepoModule's provideContext. It also gets the shared SelreRoRepo and
     * DynamicTariffHelper.
     */
    private IxroLiaRepo ixroLiaRepo() {
      return new IxroLiaRepo(singletonC.context(), singletonC.iTKCommonUseCase(), singletonC.bindSelreRoRepoProvider.get(), singletonC.bindDynamicTariffHelperProvider.get());
    }

    /**
     * A new ValidationRepo with its own fresh ITKCommonUseCase on each call.
     */
    private ValidationRepo validationRepo() {
      return new ValidationRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.iTKCommonUseCase());
    }

    /**
     * Combines the shared DatabaseHelper and shared DynamicTariffHelper with the raw application
     * context.
     */
    private EnvoySummaryRepo envoySummaryRepo() {
      return new EnvoySummaryRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.providesDatabaseHelperProvider.get(), singletonC.bindDynamicTariffHelperProvider.get());
    }

    /**
     * Called by both case 1 and case 19, so BaseGatewayConnectivityViewModel and
     * SystemStatusViewModel each get a separate repo and common use case.
     */
    private SystemStatusRepo systemStatusRepo() {
      return new SystemStatusRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.iTKCommonUseCase());
    }

    /**
     * Holds all three component references so that a case can read singleton bindings and
     * ViewModelCImpl's helper methods.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      public SwitchingProvider(DaggerITKApplication_HiltComponents_SingletonC singletonC,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonC = singletonC;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Every case constructs a new view model. Persisting it across lookups is left to whatever
        // stores the result.
        switch (id) {
          case 0: // com.dalvaza.installer.view.systems.daltenor.AddDevicesViewModel
          // The application is passed as Application (provideApplication), not Context, along with
          // the shared add-device validation use case.
          return (T) new AddDevicesViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), singletonC.provideAddDeviceValidationUseCaseProvider.get());

          case 1: // com.dalvaza.installer.view.systems.gatewayconnectivity.BaseGatewayConnectivityViewModel
          return (T) new BaseGatewayConnectivityViewModel(viewModelCImpl.systemStatusRepo(), ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), singletonC.bindAppCoroutineDispatcherProvider.get());

          case 2: // com.dalvaza.installer.view.support.braledex.BraleDexViewModel
          // The three ensemble use cases are created fresh for each BraleDexViewModel. The replace
          // and validate use cases each hold their own BraleDexRepo.
          return (T) new BraleDexViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), singletonC.bindAppCoroutineDispatcherProvider.get(), viewModelCImpl.retireEnsembleR3DeviceUseCase(), viewModelCImpl.replaceEnsembleSubDeviceUseCase(), viewModelCImpl.validateEnsembleSubDeviceUseCase());

          case 3: // com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailViewModel
          // EnvoyDetailRepo and SiteDataRepo are constructed directly with no arguments, so each
          // view model owns new ones. The DatabaseHelper is shared.
          return (T) new EnvoyDetailViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), new EnvoyDetailRepo(), new SiteDataRepo(), singletonC.providesDatabaseHelperProvider.get(), singletonC.iTKCommonUseCase());

          case 4: // com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementViewModel
          return (T) new EnvoyReplacementViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), singletonC.bindAppCoroutineDispatcherProvider.get());

          case 5: // com.dalvaza.installer.view.systems.summary.EnvoySummaryViewModel
          return (T) new EnvoySummaryViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), viewModelCImpl.envoySummaryRepo(), singletonC.bindAppCoroutineDispatcherProvider.get());

          case 6: // com.dalvaza.installer.view.systems.selrobex.EnvoyTroubleshootingTipsFragmentViewModel
          // Neither repo depends on the application. The support repo comes from the module
          // factory each time.
          return (T) new EnvoyTroubleshootingTipsFragmentViewModel(new SelroBexBaseRepo(), RepoModule_InjectSupportRepoFactory.injectSupportRepo());

          case 7: // com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoDetailViewModel
          // The detail and list view models share one SelreRoRepo, so data cached by one is
          // visible to the other.
          return (T) new SelreRoDetailViewModel(singletonC.bindSelreRoRepoProvider.get(), singletonC.bindAppCoroutineDispatcherProvider.get());

          case 8: // com.dalvaza.installer.view.systems.daltenor.evse.viewmodel.SelreRoListViewModel
          // It gets the same memoized SelreRoRepo and dispatcher as case 7.
          return (T) new SelreRoListViewModel(singletonC.bindSelreRoRepoProvider.get(), singletonC.bindAppCoroutineDispatcherProvider.get());

          case 9: // com.dalvaza.installer.view.systems.zallerio.ZalleRioSharedViewModel
          // ZalleRioSharedViewModel receives a config read through RepoModule.provideAppConfig at
          // construction time.
          return (T) new ZalleRioSharedViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), singletonC.iTKAppConfig());

          case 10: // com.dalvaza.installer.view.settings.zallerio.ZalleRioViewModel
          return (T) new ZalleRioViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule));

          case 11: // com.dalvaza.installer.view.systems.daltenor.encharge.IQBatteryPhaseValidationViewModel
          // A fresh phase-validation repo is paired with the shared event manager.
          return (T) new IQBatteryPhaseValidationViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), viewModelCImpl.iQBatteryPhaseValidationRepo(), singletonC.providesDalvazaEventManagerProvider.get());

          case 12: // com.dalvaza.installer.view.systems.provision.integratedgateway.IntegratedGatewayProvisionViewModel
          // Two separate IntegratedGatewayProvisionRepo objects are created here: one passed
          // directly and one inside the use case.
          return (T) new IntegratedGatewayProvisionViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), singletonC.bindAppCoroutineDispatcherProvider.get(), singletonC.bindLoggerProvider.get(), viewModelCImpl.integratedGatewayProvisionRepo(), viewModelCImpl.integratedGatewayProvisionUseCase());

          case 13: // com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationViewModel
          // This is the only view model in this file that receives the shared PreferencesManager.
          return (T) new IntegratorGatewayValidationViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), viewModelCImpl.integratorGatewayValidationRepo(), singletonC.providesPreferenceManagerProvider.get(), singletonC.providesDalvazaEventManagerProvider.get());

          case 14: // com.dalvaza.installer.view.home.MainActivitySharedViewModel
          // It does not take the application. The relaunch use case and MainActivityRepo are
          // singletons, and the settings fetch use case is new.
          return (T) new MainActivitySharedViewModel(singletonC.provideCheckAppRelaunchRequiredUseCaseProvider.get(), singletonC.mainActivityRepoProvider.get(), viewModelCImpl.appDefaultSettingsApiFetchUseCase());

          case 15: // com.dalvaza.installer.view.systems.meter.MeterSelectionViewModel
          return (T) new MeterSelectionViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule));

          case 16: // com.dalvaza.installer.view.systems.daltenor.notes.NotesSharedViewModel
          // No dependencies; a plain constructor call.
          return (T) new NotesSharedViewModel();

          case 17: // com.dalvaza.installer.view.systems.daltenor.notes.NotesViewModel
          // Every NotesViewModel uses the one notes endpoints service, and with it the one Ktor
          // HttpClient.
          return (T) new NotesViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), singletonC.injectNotesApiEndPointsProvider.get());

          case 18: // com.dalvaza.installer.view.systems.ixrolia.IxroLiaViewModel
          return (T) new IxroLiaViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), viewModelCImpl.ixroLiaRepo(), singletonC.providesDatabaseHelperProvider.get());

          case 19: // com.dalvaza.installer.view.systems.systemstatus.SystemStatusViewModel
          // Its SystemStatusRepo is separate from the one held by any
          // BaseGatewayConnectivityViewModel.
          return (T) new SystemStatusViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), viewModelCImpl.systemStatusRepo());

          case 20: // com.dalvaza.installer.view.systems.validation.ValidationViewModel
          return (T) new ValidationViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), viewModelCImpl.validationRepo(), singletonC.providesDatabaseHelperProvider.get());

          case 21: // com.dalvaza.installer.view.support.videolibrary.viewmodel.VideoLibraryFragmentViewModel
          // videoLibraryRepo() builds a new repo per view model from context() and a fresh app
          // config.
          return (T) new VideoLibraryFragmentViewModel(singletonC.videoLibraryRepo());

          // An id outside 0 to 21 means the wiring in initialize and this switch have diverged.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Activity component. It holds no scoped objects. Its roles are member injection for activities,
   * fragment builders and the view model factory setup.
   */
  public static final class ActivityCImpl extends ITKApplication_HiltComponents.ActivityC {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(DaggerITKApplication_HiltComponents_SingletonC singletonC,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonC = singletonC;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Only TariffEditorActivity among these activities has a field set here, and that field is its
     * common use case.
     */
    @Override
    public void injectTariffEditorActivity(TariffEditorActivity activity) {
      injectTariffEditorActivity2(activity);
    }

    @Override
    public void injectLoginActivity(LoginActivity activity) {
    }

    @Override
    public void injectMainActivity(MainActivity activity) {
    }

    @Override
    public void injectGeneralSetupActivity(GeneralSetupActivity activity) {
    }

    @Override
    public void injectSerialNumberActivity(SerialNumberActivity activity) {
    }

    @Override
    public void injectArrayBuilderActivity(ArrayBuilderActivity activity) {
    }

    @Override
    public void injectLanneLixActivity(LanneLixActivity activity) {
    }

    @Override
    public void injectVideoLibraryActivity(VideoLibraryActivity activity) {
    }

    @Override
    public void injectWebViewActivity(WebViewActivity activity) {
    }

    /**
     * Builds a new factory holder on each call. It pairs the application, the view model key set
     * and a new ViewModelCBuilder tied to the retained component, so view model components hang
     * off the retained scope.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonC.applicationContextModule), getViewModelKeys(), new ViewModelCBuilder(singletonC, activityRetainedCImpl));
    }

    /**
     * A new set on each call with 22 keys, one per view model, added in the same order as the
     * entries of getHiltViewModelMap.
     */
    public Set<String> getViewModelKeys() {
      return SetBuilder.<String>newSetBuilder(22).add(AddDevicesViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(BaseGatewayConnectivityViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(BraleDexViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(EnvoyDetailViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(EnvoyReplacementViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(EnvoySummaryViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(EnvoyTroubleshootingTipsFragmentViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SelreRoDetailViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SelreRoListViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ZalleRioSharedViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ZalleRioViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(IQBatteryPhaseValidationViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(IntegratedGatewayProvisionViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(IntegratorGatewayValidationViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MainActivitySharedViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(MeterSelectionViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(NotesSharedViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(NotesViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(IxroLiaViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(SystemStatusViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(ValidationViewModel_HiltModules_KeyModule_ProvideFactory.provide()).add(VideoLibraryFragmentViewModel_HiltModules_KeyModule_ProvideFactory.provide()).build();
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // Fragment builders get this activity component, so FragmentCImpl can delegate
      // getHiltInternalFactoryFactory to it.
      return new FragmentCBuilder(singletonC, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Gives the activity a fresh ITKCommonUseCase, built as described at iTKCommonUseCase().
     */
    private TariffEditorActivity injectTariffEditorActivity2(TariffEditorActivity instance) {
      TariffEditorActivity_MembersInjector.injectCommonUseCase(instance, singletonC.iTKCommonUseCase());
      return instance;
    }
  }

  /**
   * A new repo on each call. Only its OAuth2 client and settings DAO are shared, both taken from
   * memoized providers.
   */
  private AppDefaultSettingsRepo appDefaultSettingsRepo() {
    return new AppDefaultSettingsRepo(providesApiClientHelperProvider.get(), providesDefaultAppSettingsDaoProvider.get());
  }

  /**
   * A new repo per call, built from the RepoModule-wrapped context and a freshly obtained
   * ITKAppConfig.
   */
  private VideoLibraryRepo videoLibraryRepo() {
    return new VideoLibraryRepo(context(), iTKAppConfig());
  }

  /**
   * Built new on every call. Among its collaborators, the AbGatingManager and SelreRoRepo are
   * shared while the app config and support repo are obtained again each time.
   */
  private ITKCommonUseCase iTKCommonUseCase() {
    // Its context goes through context(), not straight from ApplicationContextModule as the
    // raw-context repos do.
    return new ITKCommonUseCase(context(), iTKAppConfig(), injectABGatingManagerProvider.get(), RepoModule_InjectSupportRepoFactory.injectSupportRepo(), bindSelreRoRepoProvider.get());
  }

  /**
   * Reads the application context from the module and passes it through RepoModule's
   * provideContext. Used by ITKCommonUseCase, IxroLiaRepo and VideoLibraryRepo.
   */
  private Context context() {
    return RepoModule_ProvideContextFactory.provideContext(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * RepoModule's provideAppConfig runs on every call and is given the raw application context.
   */
  private ITKAppConfig iTKAppConfig() {
    return RepoModule.INSTANCE.provideAppConfig(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
  }

  /**
   * Maps each integer id to one construction. Providers hold only the component and the id, and
   * dependencies are looked up when get() runs.
   */
  public static final class SwitchingProvider<T> implements Provider<T> {
    private final DaggerITKApplication_HiltComponents_SingletonC singletonC;

    private final int id;

    public SwitchingProvider(DaggerITKApplication_HiltComponents_SingletonC singletonC, int id) {
      this.singletonC = singletonC;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      // Cases read other bindings through the singleton's memoized provider fields. For example,
      // case 5 pulls cases 6, 8 and 11 through their bind wrappers, and those in turn pull 7, 9,
      // 10 and 2.
      switch (id) {
        case 0: // com.dalvaza.installer.modules.network.OAuth2ApiClientKtxHelper.OAuth2ApiClient
        // Module factory fed the raw application context. The result is memoized by its
        // DoubleCheck wrapper.
        return (T) CommonProvidesModule_ProvidesApiClientHelperFactory.providesApiClientHelper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        case 1: // com.dalvaza.installer.model.local.database.defaultSettings.AppDefaultSettingsDao
        // First use triggers creation of the DatabaseHelper (case 2) if it does not exist yet.
        return (T) CommonProvidesModule_ProvidesDefaultAppSettingsDaoFactory.providesDefaultAppSettingsDao(singletonC.providesDatabaseHelperProvider.get());

        case 2: // com.dalvaza.installer.model.local.database.DatabaseHelper
        return (T) CommonProvidesModule_ProvidesDatabaseHelperFactory.providesDatabaseHelper(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        case 3: // com.dalvaza.installer.model.remote.EnvoyTariffApiCallAdapterImpl
        // Takes the memoized DynamicTariffHelper, so building the tariff adapter first also
        // creates that helper.
        return (T) new EnvoyTariffApiCallAdapterImpl(singletonC.bindDynamicTariffHelperProvider.get());

        case 4: // com.dalvaza.installer.model.DynamicTariffHelperImpl
        // The only dependency is the application context.
        return (T) new DynamicTariffHelperImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        case 5: // com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRepoImpl
        return (T) new SelreRoRepoImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.bindSelreRoLocalDataSourceProvider.get(), singletonC.bindSelreRoRemoteDataSourceProvider.get(), singletonC.bindSelreRoCacheHelperProvider.get());

        case 6: // com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoLocalDataSourceImpl
        // Reads the memoized SelreRoDao, which in turn reads the memoized DatabaseHelper.
        return (T) new SelreRoLocalDataSourceImpl(singletonC.provideSelreRoDaoProvider.get());

        case 7: // com.dalvaza.installer.view.systems.daltenor.evse.room.SelreRoDao
        // The DAO is obtained from the shared DatabaseHelper through DaoModule.
        return (T) DaoModule_ProvideSelreRoDaoFactory.provideSelreRoDao(singletonC.providesDatabaseHelperProvider.get());

        case 8: // com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoRemoteDataSourceImpl
        // The remote source takes the application context, the memoized ApiClientHelper and the
        // memoized SessionAndTokenManager.
        return (T) new SelreRoRemoteDataSourceImpl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.injectApiClientHelperProvider.get(), singletonC.injectSessionAndTokenManagerProvider.get());

        case 9: // com.dalvaza.installer.model.remote.ApiClientHelper
        // No-argument module factory. Memoization happens in the DoubleCheck wrapper, not here.
        return (T) NetworkModule_InjectApiClientHelperFactory.injectApiClientHelper();

        case 10: // com.dalvaza.installer.model.remote.SessionAndTokenManager
        return (T) NetworkModule_InjectSessionAndTokenManagerFactory.injectSessionAndTokenManager();

        case 11: // com.dalvaza.installer.view.systems.daltenor.evse.model.SelreRoCacheHelperImpl
        return (T) new SelreRoCacheHelperImpl();

        case 12: // com.dalvaza.installer.utils.service.AbGatingManager
        // Comes from RepoModule with no arguments. The result is then shared by every
        // ITKCommonUseCase.
        return (T) RepoModule_InjectABGatingManagerFactory.injectABGatingManager();

        case 13: // com.google.gson.Gson
        // No-argument factory. The DoubleCheck wrapper makes this the app's single injected Gson.
        return (T) CommonProvidesModule_InjectGsonFactory.injectGson();

        case 14: // com.dalvaza.installer.view.systems.daltenor.notes.filenotes.DocumentsAdapter
        return (T) AdaptersModule_InjectDocumentsAdapterFactory.injectDocumentsAdapter();

        case 15: // com.dalvaza.installer.view.systems.daltenor.notes.filenotes.PicturesAdapter
        // Reads injectGlideProvider, so the first pictures adapter also creates the shared
        // RequestManager.
        return (T) AdaptersModule_InjectPicturesAdapterFactory.injectPicturesAdapter(singletonC.injectGlideProvider.get());

        case 16: // com.bumptech.glide.RequestManager
        // The RequestManager is built from the application context, so its lifetime is that of the
        // application.
        return (T) CommonProvidesModule_InjectGlideFactory.injectGlide(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        case 17: // com.dalvaza.installer.view.systems.daltenor.notes.textnotes.NotesAdapter
        return (T) AdaptersModule_InjectNotesAdapterFactory.injectNotesAdapter();

        case 18: // com.dalvaza.installer.utils.essupdate.EssPoller
        return (T) CommonProvidesModule_ProvidesESSPollerFactory.providesESSPoller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        case 19: // com.dalvaza.installer.utils.logging.TimberLoggerImpl
        return (T) new TimberLoggerImpl();

        case 20: // com.dalvaza.installer.view.systems.daltenor.validation.AddDeviceValidationUseCase
        // Reads the single-device validation provider (id 21), so the two validation use cases are
        // always built together.
        return (T) ValidationModule_ProvideAddDeviceValidationUseCaseFactory.provideAddDeviceValidationUseCase(singletonC.provideAddEnchargeValidationUseCaseProvider.get());

        case 21: // com.dalvaza.installer.view.systems.daltenor.validation.AddSingleDeviceValidationUseCase
        // The single-device validation use case is built from the application context.
        return (T) ValidationModule_ProvideAddEnchargeValidationUseCaseFactory.provideAddEnchargeValidationUseCase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        case 22: // com.dalvaza.installer.utils.AppCoroutineDispatcherImpl
        return (T) new AppCoroutineDispatcherImpl();

        case 23: // com.dalvaza.installer.utils.DalvazaEventManager
        // CommonProvidesModule is reached through its INSTANCE object rather than a static factory
        // method.
        return (T) CommonProvidesModule.INSTANCE.providesDalvazaEventManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        case 24: // com.dalvaza.installer.model.local.preference.PreferencesManager
        // Reached through CommonProvidesModule.INSTANCE, like the event manager.
        return (T) CommonProvidesModule.INSTANCE.providesPreferenceManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        case 25: // com.dalvaza.installer.view.home.CheckAppRelaunchRequiredUseCase
        // No-argument factory for the relaunch check, memoized by its wrapper.
        return (T) UseCaseModule_ProvideCheckAppRelaunchRequiredUseCaseFactory.provideCheckAppRelaunchRequiredUseCase();

        case 26: // com.dalvaza.installer.model.MainActivityRepo
        // Built with the raw application context and the shared DatabaseHelper.
        return (T) new MainActivityRepo(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule), singletonC.providesDatabaseHelperProvider.get());

        case 27: // com.dalvaza.installer.view.systems.daltenor.notes.NotesApiEndPointsService
        // First use builds the Ktor HttpClient (case 28) through its memoized provider.
        return (T) NetworkModule_InjectNotesApiEndPointsFactory.injectNotesApiEndPoints(singletonC.injectKtorOkHttpClientProvider.get());

        case 28: // io.ktor.client.HttpClient
        // The HttpClient is built from the application context and shared through
        // injectKtorOkHttpClientProvider.
        return (T) NetworkModule_InjectKtorOkHttpClientFactory.injectKtorOkHttpClient(ApplicationContextModule_ProvideContextFactory.provideContext(singletonC.applicationContextModule));

        // An id with no case fails fast with AssertionError instead of returning null.
        default: throw new AssertionError(id);
      }
    }
  }
}
