/*
 * Observer that passes each emitted value, cast to LiveStatusResponse, to
 * LiveStatusFragment.onLiveStatusChanged along with its captured Ref boxes, Handler and
 * TimeoutTask.
 */
package app.livestatus.callbacks

import android.os.Handler

import androidx.lifecycle.Observer

import com.dalvaza.installer.core.data.envoy.LiveStatusResponse
import com.dalvaza.installer.view.systems.livestatus.LiveStatusFragment

import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.DoubleRef
import kotlin.jvm.internal.Ref.IntRef

class StatusObserver(
    private val pollerRef: IntRef,
    private val fragmentSupport: LiveStatusFragment,
    private val backupCheck: BooleanRef,
    private val windowStyle: IntRef,
    private val handlerDrawable: DoubleRef,
    private val primaryHandler: Handler,
    private val pollTask: TimeoutTask
) : Observer<Any> {
    override fun onChanged(status: Any) {
        // The unchecked cast throws ClassCastException for any other value type, so this observer
        // only works on a source that emits LiveStatusResponse.
        LiveStatusFragment.onLiveStatusChanged(
            pollerRef, fragmentSupport, backupCheck, windowStyle, handlerDrawable, primaryHandler, pollTask,
            status as LiveStatusResponse
        )
    }
}
