/*
 * Handles the buttons of the delete-generator confirmation dialog, chosen by kind: 0 confirms and
 * 1 cancels, and both log an analytics event with the Bundle passed as extra. Confirming picks a
 * route by the system's stage. Below 3 it asks the cloud API to delete the system's generators
 * when the device is online, and otherwise deletes them locally. At stage 3 or above it deletes
 * through the envoy, but only if the phone is connected to it. Replies to both network calls go to
 * repository callbacks that receive the same GeneratorRepo whose loading LiveData is set here
 * first.
 */
package com.dalvaza.installer.view.systems

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData

import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DeleteGenerator
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.model.data.GeneratorSettings
import com.dalvaza.installer.model.remote.EnvoyApiClientHelper
import com.dalvaza.installer.model.remote.NetworkUtility
import com.dalvaza.installer.model.remote.OAuth2ApiClientHelper
import com.dalvaza.installer.repository.DeleteDevicesCallback
import com.dalvaza.installer.repository.DeleteGeneratorFromEnvoyCallback
import com.dalvaza.installer.repository.GeneratorRepo
import com.dalvaza.installer.utils.Utility
import com.dalvaza.installer.utils.analytics.AnalyticsUtil
import com.dalvaza.installer.viewmodel.SelroBexBaseViewModel
import com.dalvaza.installer.viewmodel.GeneratorViewModel

import okhttp3.ResponseBody

import retrofit2.Call

import timber.log.Timber

/**
 * For both kinds, target must be an InitUi3 and extra a Bundle, or the casts throw
 * ClassCastException; any other kind makes onClick throw NullPointerException.
 */
class DeleteConfirmListener(
    private val kind: Int,
    private val target: Any,
    private val extra: Any
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val initUi3 = target as InitUi3
                Timber.i("Delete Generator selected")
                AnalyticsUtil.getInstance().logEvent(
                    initUi3.fragment.context,
                    "deleting_generator_selected",
                    extra as Bundle
                )
                val generatorViewModel: SelroBexBaseViewModel? =
                    initUi3.fragment.generatorViewModel
                val phoneConnectedToEnvoy: LiveData<Boolean>? =
                    generatorViewModel?.isPhoneEnvoyConnected
                // A null LiveData value counts as not connected, because the envoy route is taken
                // only on an exact true.
                val isPhoneEnvoyConnected = phoneConnectedToEnvoy?.value
                // A missing system counts as stage 0, so it takes the cloud route and then stops
                // at the missing systemId. For example, stage 2 goes to the cloud, stage 3 with a
                // connected phone goes to the envoy, and stage 3 while disconnected does nothing
                // beyond the analytics event.
                val stage = initUi3.fragment.system?.stage ?: 0
                if (stage < 3) {
                    val viewModel: GeneratorViewModel? =
                        initUi3.fragment.generatorViewModel
                    if (viewModel != null) {
                        // Leaves onClick early, before any loading message is set, when the system
                        // or its id is absent.
                        val systemId =
                            initUi3.fragment.system?.systemId?.toLong() ?: return
                        val generatorRepo: GeneratorRepo =
                            viewModel.generatorRepo
                        val context: Context = viewModel.getApplication<Application>()
                        if (NetworkUtility.isDeviceOnLine(context)) {
                            // Only the online route sets a loading message here; the offline route
                            // clears loading with null instead.
                            generatorRepo.loading.setValue(context
                                .getString(R.string.deleting)
                            )
                            val instance: OAuth2ApiClientHelper.OAuth2ApiClient? =
                                OAuth2ApiClientHelper.getInstance(context)
                            if (instance != null) {
                                // If the client or the call is null, the request is dropped
                                // silently, and the deleting message already set is left in place.
                                val call: Call<ResponseBody>? =
                                    instance.deleteGenerators(systemId)
                                if (call != null) {
                                    call.enqueue(
                                        DeleteDevicesCallback(
                                            generatorRepo,
                                            context,
                                            systemId
                                        )
                                    )
                                }
                            }
                        } else {
                            generatorRepo.loading
                                .setValue(null as String?)
                            // Offline, the generators are removed at once through the repository,
                            // and deviceDeleted carries the notice to the screen.
                            generatorRepo.deleteGeneratorFromLocal(
                                context,
                                systemId
                            )
                            // The notice is the network_unavailable text, then a comma and space,
                            // then devices_will_be_deleted_soon formatted with the generator
                            // string.
                            generatorRepo.deviceDeleted.setValue(
                                context
                                    .getString(R.string.network_unavailable)
                                    .toString() + ", " + context
                                    .getString(
                                        R.string.devices_will_be_deleted_soon,
                                        context.getString(R.string.generator)
                                    )
                            )
                        }
                    }
                } else if (isPhoneEnvoyConnected == true) {
                    val activity: FragmentActivity? = initUi3.fragment.activity
                    val loadingTitle = initUi3.fragment.getString(R.string.loading)
                    // Utility.progresDialog is one shared dialog. A new one is built only when
                    // none exists or the current one is hidden, so a dialog that is already
                    // showing is reused and only its text changes. When the fragment has no
                    // activity, an old hidden dialog is kept and shown again.
                    if (Utility.progresDialog == null || !(Utility.progresDialog as Dialog).isShowing) {
                        if (activity != null) {
                            Utility.progresDialog = Dialog(activity)
                        }

                        val cancelDialog: Dialog? = Utility.progresDialog
                        if (cancelDialog != null) {
                            cancelDialog.setCancelable(false)
                        }

                        val contentDialog: Dialog? = Utility.progresDialog
                        if (contentDialog != null) {
                            contentDialog.setContentView(R.layout.progress_bar_layout)
                        }

                        // Any exception from show() is printed and swallowed, so the envoy request
                        // below is still sent.
                        try {
                            val shownDialog: Dialog? = Utility.progresDialog
                            if (shownDialog != null) {
                                shownDialog.show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    if (loadingTitle != null) {
                        val progressDialog: Dialog? = Utility.progresDialog
                        if (progressDialog != null) {
                            // tvMessage comes from progress_bar_layout; if the lookup returns
                            // null, the dialog's text is left as it was.
                            val messageView: AppCompatTextView? = progressDialog.findViewById(R.id.tvMessage)
                            if (messageView != null) {
                                messageView.text = loadingTitle
                            }
                        }
                    }

                    val enSystem = initUi3.fragment.system
                    // The envoy request is sent only when both the system and its generator
                    // settings exist.
                    if (enSystem != null) {
                        val generators: GeneratorSettings? = enSystem.generators
                        if (generators != null) {
                            val viewModel: GeneratorViewModel? =
                                initUi3.fragment.generatorViewModel
                            if (viewModel != null) {
                                val system: EnSystem = initUi3.fragment.system!!
                                val repo: GeneratorRepo = viewModel.generatorRepo
                                val context: Context? = viewModel.getApplication<Application>()
                                if (context != null) {
                                    repo.loading.setValue(context.getString(R.string.loading))
                                    val apiClient: EnvoyApiClientHelper.EnvoyApiClient? =
                                        EnvoyApiClientHelper.getClient(context)
                                    if (apiClient != null) {
                                        // DeleteGenerator(true) is the request body; the callback
                                        // receives the repo and context plus the generator
                                        // settings and system read above.
                                        val call: Call<ResponseBody>? =
                                            apiClient.deleteGenerator(DeleteGenerator(true))
                                        if (call != null) {
                                            call.enqueue(
                                                DeleteGeneratorFromEnvoyCallback(
                                                    repo, context, generators, system
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Cancelling only logs the analytics event and changes nothing else.
            1 -> {
                AnalyticsUtil.getInstance().logEvent(
                    (target as InitUi3).fragment.context,
                    "deleting  Generator_cancelled",
                    extra as Bundle
                )
            }

            else -> throw NullPointerException()
        }
    }
}
