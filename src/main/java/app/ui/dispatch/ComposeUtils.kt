/*
 * Gathers helpers for Compose screens and a fragment: closing and opening composer groups around
 * content, remembering a top-start box measure policy, reading density and remembered values,
 * writing inspector entries, observing LiveData, and building strings. The group helpers leave the
 * composer's group stack changed, so each must be paired with matching starts or ends in the
 * calling code. The other helpers keep no state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.dispatch

import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Alignment
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.ValueElementSequence
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.dalvaza.installer.view.systems.systemstatus.SystemStatusFragment
import kotlin.jvm.internal.Intrinsics

/**
 * Closes two replaceable groups, the current node and two more, innermost first. The caller must
 * have opened them in the reverse of this order.
 */
fun endComposeGroups(composer: Composer) {
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
    composer.endNode()
    composer.endReplaceableGroup()
    composer.endReplaceableGroup()
}

fun observeData(fragment: SystemStatusFragment, param: Int, liveData: MutableLiveData<Any?>, owner: LifecycleOwner) {
    // The observer receives updates only while owner is at least started, and it is removed when
    // owner is destroyed. fragment and param are passed to FragmentObserver unchanged.
    liveData.observe(owner, FragmentObserver(fragment, param))
}

/**
 * Null parts become the text null: joinThree("a", null, "c") is "anullc".
 */
fun joinThree(a: String?, b: String?, c: String?): String = a + b + c
@androidx.compose.runtime.Composable
fun rememberTopStartBoxPolicy(companion: Alignment.Companion, propagateMinConstraints: Boolean, key: Int): MeasurePolicy {
    // The policy is remembered against its alignment and flag, so it is rebuilt only when
    // propagateMinConstraints changes.
    val policy = androidx.compose.foundation.layout.rememberBoxMeasurePolicy(
        companion.TopStart, propagateMinConstraints
    )
    // Opens a group after the policy is remembered, and the caller is responsible for closing it.
    currentComposer.startReplaceableGroup(key)
    return policy
}
// The null check reports the caller's parameter name.
fun setInspectableName(info: InspectorInfo?, paramName: String?, value: String?): ValueElementSequence {
    Intrinsics.checkNotNullParameter(info, paramName)
    // The !! cannot fail here, because the check above has already thrown for null.
    info!!.name = value
    return info.properties
}
fun setInspectableBoolean(value: Boolean, seq: androidx.compose.ui.platform.ValueElementSequence, key: String, info: androidx.compose.ui.platform.InspectorInfo): androidx.compose.ui.platform.ValueElementSequence {
    // Returns info.properties rather than seq, so callers chain onto the inspector's own sequence.
    seq[key] = value
    return info.properties
}

/**
 * appendInt("n=", 7) gives "n=7". The Float, Long and Boolean variants use Java's text forms, so
 * 1.5f appends as 1.5 and true as true.
 */
fun appendInt(a: String, b: Int) = StringBuilder(a).append(b).toString()
fun appendIntChar(a: String, b: Int, c: Char) = StringBuilder(a).append(b).append(c).toString()
fun appendIntString(a: String, b: Int, c: String?) = StringBuilder(a).append(b).append(c).toString()
fun appendLong(a: String, b: Long) = StringBuilder(a).append(b).toString()
fun appendTwo(a: String, b: String?, c: String?) = StringBuilder(a).append(b).append(c).toString()
fun appendThree(a: String, b: String?, c: String?, d: String?) = StringBuilder(a).append(b).append(c).append(d).toString()
fun appendFour(a: String, b: String?, c: String?, d: String?, e: String?) = StringBuilder(a).append(b).append(c).append(d).append(e).toString()
fun appendFloatChar(sb: StringBuilder, v: Float, c: Char) = sb.append(v).append(c).toString()
fun appendIntToBuilder(sb: StringBuilder, v: Int, s: String?) = sb.append(v).append(s).toString()
fun appendLongToBuilder(sb: StringBuilder, v: Long, s: String?) = sb.append(v).append(s).toString()
fun appendObjectToBuilder(sb: StringBuilder, v: Any?, s: String?) = sb.append(v).append(s).toString()
fun appendStringToBuilder(sb: StringBuilder, a: String?, b: String?) = sb.append(a).append(b).toString()
fun appendBooleanChar(sb: StringBuilder, v: Boolean, c: Char) = sb.append(v).append(c).toString()
fun appendBooleanString(sb: StringBuilder, v: Boolean, s: String?) = sb.append(v).append(s).toString()
/**
 * The build helpers return the builder rather than a string, so more text can follow.
 */
fun buildIntString(a: String, b: Int, c: String?) = StringBuilder(a).append(b).append(c)
fun buildTwoStrings(a: String?, b: String?) = StringBuilder().append(a).append(b)
fun buildThreeStrings(a: String, b: String?, c: String?) = StringBuilder(a).append(b).append(c)

fun invokeSkippable(mod: Int, content: (SkippableUpdater<ComposeUiNode>, Composer, Int) -> Unit, updater: SkippableUpdater<ComposeUiNode>, composer: Composer, key: Int) {
    // Content runs before the new group opens, so its slots land in the enclosing group. The group
    // keyed by key stays open for the caller to close.
    content(updater, composer, mod)
    composer.startReplaceableGroup(key)
}
fun invokeSkippableTwoGroups(mod: Int, content: (SkippableUpdater<ComposeUiNode>, Composer, Int) -> Unit, updater: SkippableUpdater<ComposeUiNode>, composer: Composer, key: Int, innerKey: Int) {
    content(updater, composer, mod)
    composer.startReplaceableGroup(key)
    // innerKey nests inside key and must be closed before it.
    composer.startReplaceableGroup(innerKey)
}

/**
 * Example: (2 * 3 + 1) * 4 = 28.
 */
fun computeScaledSum(a: Float, b: Float, c: Float, d: Float) = (a * b + c) * d
/**
 * Example: (5 - 2) * 3 + 1 = 10.
 */
fun computeDiffScaled(a: Float, b: Float, c: Float, d: Float) = (a - b) * c + d
@OptIn(InternalComposeApi::class)
fun consumeDensity(composer: Composer, key: Int): Any? {
    composer.startReplaceableGroup(key)
    // Reads the current LocalDensity inside the new group and leaves that group open.
    return composer.consume(LocalDensity)
}
fun rememberedValueAt(composer: Composer, key: Int, innerKey: Int): Any? {
    composer.startReplaceableGroup(key)
    composer.startReplaceableGroup(innerKey)
    // Reads the next slot in the inner group and returns Composer.Empty when nothing has been
    // remembered there yet. Both groups stay open.
    return composer.rememberedValue()
}
/**
 * Hashes the float's raw bits, so 0.0f and -0.0f give different results. 1.0f has bits 1065353216,
 * so with seed 1 and mult 31 the product passes the Int range and wraps.
 */
fun hashFloat(v: Float, seed: Int, mult: Int) = (java.lang.Float.floatToIntBits(v) + seed) * mult
