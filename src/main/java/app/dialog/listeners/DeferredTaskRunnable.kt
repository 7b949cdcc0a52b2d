/*
 * Packages one deferred call as a Runnable. The constructor fixes which of eighteen static
 * handlers to call and fills three untyped argument slots, and run() casts the slots to that
 * handler's parameter types and invokes it. Nothing is checked when the object is built, so a
 * mismatch between case and slot contents only shows up as a cast failure when run() executes, on
 * whatever thread runs it. The constructor places case third, between objectTwo and objectThree.
 */
package app.dialog.listeners

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.View
import android.widget.RelativeLayout
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.model.data.EnSystem
import com.dalvaza.installer.utils.DeviceUtils
import com.dalvaza.installer.utils.FirmwareSecurityUpdateWorkManager
import com.dalvaza.installer.utils.`FirmwareSecurityUpdateWorkManager$CheckXApiAccessblityWorker$getBaseStatusCallback$1`
import com.dalvaza.installer.view.custom.MarkerInformationDialog
import com.dalvaza.installer.view.sitelisting.SystemsListFragment
import com.dalvaza.installer.view.sitelisting.`SystemsListFragment$getITKSyncPushListener$1`
import com.dalvaza.installer.view.systems.SelroBexBaseRepo
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment
import com.dalvaza.installer.view.systems.zallerio.UploadMobilePackageFileWorker
import com.dalvaza.installer.view.systems.zallerio.`UploadMobilePackageFileWorker$getBaseStatusCallback$1`
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment
import com.dalvaza.installer.view.systems.systemdetails.EditSystemDetailsFragment
import com.google.android.gms.common.util.BiConsumer
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler
import com.belritra.datacapture.core.A0
import com.belritra.datacapture.core.C0
import com.belritra.datacapture.core.X0
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.source.FrameSource
import com.belritra.datacapture.core.t0_2
import kotlin.jvm.internal.Ref

/** Runs the deferred task selected by [case] with the captured objects. */
class DeferredTaskRunnable(
    val objectOne: Any?,
    val objectTwo: Any?,
    val case: Int,
    val objectThree: Any?
) : Runnable {
    override fun run() {
        // Matching is on the exact values 0 to 16, and anything else, for example 17 or -1, falls
        // to the final branch.
        when (case) {

            // Cases 0 and 5 take the same slot shape, a worker, a Context and a Completer, but for
            // different worker classes. The Completer cast checks only the class, not its type
            // argument.
            0 -> `FirmwareSecurityUpdateWorkManager$CheckXApiAccessblityWorker$getBaseStatusCallback$1`.retryBaseUpgradeStatus(
                objectOne as FirmwareSecurityUpdateWorkManager.CheckXApiAccessblityWorker,
                objectTwo as Context,
                objectThree as CallbackToFutureAdapter.Completer<*>
            )

            // objectTwo must implement MarkerInformationDialog.OnSyncCompleteListener and
            // objectThree must be an EnSystem; a null in either fails the cast.
            1 -> `SystemsListFragment$getITKSyncPushListener$1`.notifySyncComplete(
                objectOne as SystemsListFragment,
                objectTwo as MarkerInformationDialog.OnSyncCompleteListener,
                objectThree as EnSystem
            )


            // Cases 2 and 3 both target SelroBexBaseRepo and differ only in the third
            // slot: a StatusListener for 2, a message String for 3.
            2 -> SelroBexBaseRepo.requestStatus(
                objectOne as SelroBexBaseRepo,
                objectTwo as Context,
                objectThree as SelroBexBaseRepo.StatusListener
            )

            // Passing a StatusListener here instead of a String fails the cast, because case alone
            // decides which type each slot must hold.
            3 -> SelroBexBaseRepo.onStatusMessage(
                objectOne as SelroBexBaseRepo,
                objectTwo as Context,
                objectThree as String
            )

            // The list is cast only as ArrayList<*>, so its element type is not checked here. The
            // ViewHolder comes first and the fragment last.
            4 -> DeviceCountFragment.refreshDeviceRow(
                objectOne as RecyclerView.ViewHolder,
                objectTwo as ArrayList<*>,
                objectThree as DeviceCountFragment
            )

            5 -> `UploadMobilePackageFileWorker$getBaseStatusCallback$1`.pollBaseUpgradeStatus(
                objectOne as UploadMobilePackageFileWorker,
                objectTwo as Context,
                objectThree as CallbackToFutureAdapter.Completer<*>
            )

            // Cases 6 and 7 both take the LiveStatusFragment in objectOne and differ in what
            // follows: a LiveStatusResponse with a reference holder, or a RelayState with a
            // String.
            6 -> LiveStatusFragment.showLiveStatus(
                objectOne as LiveStatusFragment,
                objectTwo as LiveStatusResponse,
                objectThree as Ref.ObjectRef<*>
            )


            7 -> LiveStatusFragment.showRelayState(
                objectOne as LiveStatusFragment,
                objectTwo as DeviceUtils.RelayState,
                objectThree as String
            )

            // The View comes second and the FragmentActivity third; swapping them compiles but
            // fails the cast.
            8 -> EditSystemDetailsFragment.updateView(
                objectOne as EditSystemDetailsFragment,
                objectTwo as View,
                objectThree as FragmentActivity
            )


            9 -> SessionManager.a(
                objectOne as SessionManager,
                objectTwo as Context,
                objectThree as PerfSession
            )


            // Cases 10 to 12 share the TransportManager in objectOne and the
            // ApplicationProcessState in objectThree. Only objectTwo's metric type, TraceMetric,
            // NetworkRequestMetric or GaugeMetric, differs among the calls to f, e and a.
            10 -> TransportManager.f(
                objectOne as TransportManager,
                objectTwo as TraceMetric,
                objectThree as ApplicationProcessState
            )

            11 -> TransportManager.e(
                objectOne as TransportManager,
                objectTwo as NetworkRequestMetric,
                objectThree as ApplicationProcessState
            )

            12 -> TransportManager.a(
                objectOne as TransportManager,
                objectTwo as GaugeMetric,
                objectThree as ApplicationProcessState
            )


            // BiConsumer<*, *> is checked by class only, so its type arguments are not verified
            // before the call.
            13 -> ConfigGetParameterHandler.a(
                objectOne as BiConsumer<*, *>,
                objectTwo as String,
                objectThree as ConfigContainer
            )

            // Cases 14 to 17 forward to Belritra data-capture methods; each cast must match the
            // class named in its branch.
            14 -> C0.d(
                objectOne as A0,
                objectTwo as C0.a.b,
                objectThree as C0
            )


            15 -> X0.b(
                objectOne as X0,
                objectTwo as RelativeLayout,
                objectThree as String
            )




            // objectThree only has to be a Runnable, so another DeferredTaskRunnable is accepted
            // in that slot.
            16 -> DataCaptureContext.c(
                objectOne as DataCaptureContext,
                objectTwo as FrameSource,
                objectThree as Runnable
            )

            else -> t0_2.b(
                objectOne as t0_2,
                objectTwo as SurfaceTexture,
                objectThree as Function0<*>
            )
        }
    }


}
