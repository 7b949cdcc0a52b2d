/*
 * Collects small shared helpers for Compose code: closing a fixed run of composer groups after
 * running content, writing node properties through Updater, remembering a color, recording
 * inspector values, null-checking parameters, building strings with StringBuilder, and mixing
 * values into hash codes. The helpers keep no state of their own. The group helpers only close
 * groups, so the calling code must already have opened matching groups in the reverse of the order
 * they are closed here.
 */
@file:JvmName("a")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.compose.foundation

import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.RememberManager
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.SlotWriter
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import kotlin.KotlinNothingValueException
import kotlin.jvm.internal.InlineMarker
import kotlin.jvm.internal.Intrinsics

/**
 * Runs content with the caller's change flags, then closes three replaceable groups, the current
 * node and two more groups, innermost first. The caller must have these six open in matching
 * nesting, or the composer's group stack goes out of balance.
 */
fun A(changed: Int, content: (Composer, Int) -> Unit, composer: Composer) {
    content(composer, changed)
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    composer.endNode()
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
}

fun B(prefs: android.content.SharedPreferences, key: String?, value: Boolean) {
    // apply() updates the in-memory preferences at once and writes to disk in the background,
    // without reporting failure to the caller.
    prefs.edit().putBoolean(key, value).apply()
}

// The null checks report the caller's parameter names.
fun C(a: Applier<*>?, aName: String?, b: SlotWriter?, bName: String?, c: RememberManager?, cName: String?) {
    // The checks run in the order a, b, c, so when several arguments are null the exception names
    // the first one.
    Intrinsics.checkNotNullParameter(a, aName)
    Intrinsics.checkNotNullParameter(b, bName)
    Intrinsics.checkNotNullParameter(c, cName)
}
fun D(a: String?, aName: String?, b: String?, bName: String?, c: String?, cName: String?) {
    Intrinsics.checkNotNullParameter(a, aName)
    Intrinsics.checkNotNullParameter(b, bName)
    Intrinsics.checkNotNullParameter(c, cName)
}
@JvmName("f")
fun f(offset: androidx.compose.ui.unit.IntOffset, delta: Int, x: Int) = androidx.compose.ui.unit.IntOffset(x, offset.y + delta)
fun g(
    companion: ComposeUiNode.Companion, policyComposer: Composer, policy: MeasurePolicy,
    densityComposer: Composer, density: Density, directionComposer: Composer, layoutDir: LayoutDirection,
    configComposer: Composer, config: ViewConfiguration, reusingComposer: Composer, updaterComposer: Composer
): SkippableUpdater<ComposeUiNode> {
    // Each set call runs the node setter only when the node is being inserted or the value differs
    // from the remembered one, so an unchanged policy, density, direction or configuration causes
    // no node write.
    Updater<ComposeUiNode>(policyComposer).set(policy, companion.SetMeasurePolicy)
    Updater<ComposeUiNode>(densityComposer).set(density, companion.SetDensity)
    Updater<ComposeUiNode>(directionComposer).set(layoutDir, companion.SetLayoutDirection)
    Updater<ComposeUiNode>(configComposer).set(config, companion.SetViewConfiguration)
    // Node reuse is switched on for reusingComposer before the SkippableUpdater over
    // updaterComposer is handed back.
    reusingComposer.enableReusing()
    return SkippableUpdater(updaterComposer)
}
@Composable
fun h(colorValue: Long): State<Color> {
    // The State is remembered once, and its value is replaced with the new color on each
    // recomposition so its readers see the update. The endReplaceableGroup that follows closes a
    // group that must already be open.
    val state = rememberUpdatedState(Color(colorValue.toULong()))
    currentComposer.endReplaceableGroup()
    return state
}
fun i(value: Float, seq: androidx.compose.ui.platform.ValueElementSequence, key: String, info: androidx.compose.ui.platform.InspectorInfo): androidx.compose.ui.platform.ValueElementSequence {
    // Stores the value as Dp under key in seq, but returns info.properties rather than seq.
    seq[key] = androidx.compose.ui.unit.Dp(value)
    return info.properties
}

/**
 * StringBuilder writes a null String as the text null, so j("id=", 3, null, 4) yields "id=3null4".
 */
fun j(a: String, b: Int, c: String?, d: Int) = StringBuilder(a).append(b).append(c).append(d).toString()
fun k(a: String, b: Int, c: String?, d: Int, e: String?) = StringBuilder(a).append(b).append(c).append(d).append(e).toString()
fun l(a: String, b: Int, c: String?, d: String?) = StringBuilder(a).append(b).append(c).append(d).toString()
fun m(a: String, b: androidx.fragment.app.Fragment?, c: String?) = StringBuilder(a).append(b).append(c).toString()
fun n(a: String, b: Int?) = StringBuilder(a).append(b).toString()
fun o(a: String, b: Any?, c: String?) = StringBuilder(a).append(b).append(c).toString()
/**
 * Plain concatenation also turns null into text: p(null, "x") is "nullx".
 */
fun p(a: String?, b: String?) = a + b
fun q(a: String, b: String?, c: Char) = StringBuilder(a).append(b).append(c).toString()
fun r(sb: StringBuilder, v: Int, c: Char) = sb.append(v).append(c).toString()
fun s(sb: StringBuilder, v: Any?, c: Char) = sb.append(v).append(c).toString()
fun t(sb: StringBuilder, s: String?, c: Char) = sb.append(s).append(c).toString()
fun u(sb: StringBuilder, a: String?, b: String?, c: String?, d: String?) = sb.append(a).append(b).append(c).append(d).toString()
/**
 * v, w and x return the builder itself, so the caller can keep appending.
 */
fun v(s: String?) = StringBuilder().append(s)
fun w(a: String, b: Int, c: String?, d: Int, e: String?) = StringBuilder(a).append(b).append(c).append(d).append(e)
fun x(a: String, b: String?, c: String?, d: String?, e: String?) = StringBuilder(a).append(b).append(c).append(d).append(e)
fun y(msg: String): KotlinNothingValueException {
    // composeRuntimeError throws, so callers never get the value returned below.
    androidx.compose.runtime.composeRuntimeError(msg.toString())
    return KotlinNothingValueException()
}
fun z(startMarker: Int, canvas: android.graphics.Canvas, count: Int, endMarker: Int) {
    InlineMarker.finallyStart(startMarker)
    // Pops the canvas save stack back to count, undoing every save and transform made after that
    // count was taken.
    canvas.restoreToCount(count)
    InlineMarker.finallyEnd(endMarker)
}
/**
 * Example: a 2, b 3, c 10 and d 0.5 give (10 - 6) * 0.5 = 2.
 */
fun a(a: Float, b: Float, c: Float, d: Float) = (c - a * b) * d
/**
 * b through e share one mixing step: they add seed to the value's hash and multiply by mult, and
 * Int overflow wraps silently. A hash of 5, seed 1 and mult 31 give 186.
 */
fun b(v: Float, seed: Int, mult: Int) = (androidx.compose.ui.unit.Dp(v).hashCode() + seed) * mult
fun c(v: Long, seed: Int, mult: Int) = (androidx.compose.ui.graphics.Color(v.toULong()).hashCode() + seed) * mult
fun d(v: String, seed: Int, mult: Int) = (v.hashCode() + seed) * mult
fun e(v: List<*>, seed: Int, mult: Int) = (v.hashCode() + seed) * mult
