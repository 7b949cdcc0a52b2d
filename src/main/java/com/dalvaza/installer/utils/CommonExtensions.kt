package com.dalvaza.installer.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dalvaza.installer.R
import com.dalvaza.installer.model.data.DalvazaEventParam
import com.dalvaza.installer.model.local.database.zallerio.ZalleRio
import com.dalvaza.installer.model.remote.NetworkUtility
import java.io.File
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/*
 * Small helpers on texts, views and values that the screens share.
 */

private const val AGF_PREFIX = "agf:"
private const val TPM_PREFIX = "tpm:"

fun String.toUpCase(): String = this.uppercase(Locale.getDefault())

fun String.toLowCase(): String = this.lowercase(Locale.getDefault())

/** The first character in upper case, e.g. "normal" as "Normal". */
fun String.capFirstChar(): String = replaceFirstChar { it.titlecase(Locale.getDefault()) }

/** Every word with its first character in upper case. */
fun String.capitalizeWords(): String =
    split(" ").joinToString(" ") { word -> word.lowercase(Locale.getDefault()).capFirstChar() }

/** The bytes as hex, two digits each, e.g. [0x01, 0xAB] as "01AB". */
fun ByteArray.toHexDecimalString(): String = joinToString("") { String.format("%02X", it) }

/** True for null, blank, "NA" and "null" texts. */
@OptIn(kotlin.contracts.ExperimentalContracts::class)
fun String?.isNullOrBlankOrNaOrNullString(): Boolean {
    kotlin.contracts.contract { returns(false) implies (this@isNullOrBlankOrNaOrNullString != null) }
    return isNullOrBlank() || equals("NA", ignoreCase = true) || equals("null", ignoreCase = true)
}

/** The grid profile id without its "agf:" prefix. */
fun String.trimAgf(): String = removePrefix(AGF_PREFIX)

/** The grid profile id without its "tpm:" prefix. */
fun String.trimTpm(): String = removePrefix(TPM_PREFIX)

/** The profile with its id carrying the "agf:" prefix the gateway expects. */
fun ZalleRio?.prependAgf(): ZalleRio? = this?.apply { if (!id.startsWith(AGF_PREFIX)) id = AGF_PREFIX + id }

/** The profile with its version after its name, e.g. "IEEE 1547 2.1.4"; null stays null. */
fun ZalleRio?.appendVersion(): ZalleRio? = this?.apply {
    val currentVersion = version
    if (!currentVersion.isNullOrBlank() && name?.endsWith(" $currentVersion") != true) {
        name = listOfNotNull(name, currentVersion).joinToString(" ")
    }
}

/** The profile with the version taken off its name again. */
fun ZalleRio?.trimVersionInName(): ZalleRio? = this?.apply {
    val currentVersion = version
    if (!currentVersion.isNullOrBlank()) name = name?.removeSuffix(" $currentVersion")
}

/** True when the id (without its prefix) is one of the ids of the profiles the app knows. */
fun String?.isValidZalleRioId(zalleRioIdList: List<String?>?): Boolean =
    !isNullOrBlank() && zalleRioIdList.orEmpty().any { it?.trimAgf() == this.trimAgf() }

/** The name, or "NA" when there is none. */
fun String?.getValueElseNa(): String = if (isNullOrBlankOrNaOrNullString()) "NA" else this!!

/** The text followed by the suffix. */
fun String.suffixWith(suffix: String?): String = this + suffix.orEmpty()

/** The text with every occurrence of each of [chars] removed, e.g. "(1) 2" less "(", ")" and " " is "12". */
fun String.replaceChars(chars: List<String>): String =
    chars.fold(this) { text, char -> text.replace(char, "") }

/** A serial number of a Communications Kit: twelve digits. */
fun String.isValidCommsKitSerialNum(): Boolean = matches(Regex("^[0-9]{12}$"))

/** The items joined with commas and the last two with the word given, e.g. "L1, L2 and L3". */
fun List<String>.toStringWithCommaSeparator(context: Context?, lastSeparator: String): String = when (size) {
    0 -> ""
    1 -> first()
    else -> dropLast(1).joinToString(", ") + " $lastSeparator " + last()
}

/** The key under which the value stands. */
fun <K, V> Map<K, V>.getKey(value: V): K? = entries.firstOrNull { it.value == value }?.key

/** The address as a web address: "https://" is put before one that has no scheme. */
fun String.parseWebpageUrl(): Uri =
    Uri.parse(if (startsWith("http://", true) || startsWith("https://", true)) this else "https://$this")

fun Int.dpToPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.enable() {
    isEnabled = true
    alpha = 1f
}

/** Shows or hides the views. */
fun showHideViews(views: List<View?>, show: Boolean) {
    views.forEach { it?.visibility = if (show) View.VISIBLE else View.GONE }
}

/** Puts the icon (tinted) at the end of the text, or takes it away. */
fun TextView.showHideIcon(
    context: Context,
    show: Boolean,
    @DrawableRes icon: Int,
    @ColorRes tint: Int,
    padding: Int = 0,
) {
    val drawable = if (show) ContextCompat.getDrawable(context, icon)?.mutate()?.apply {
        setTint(ContextCompat.getColor(context, tint))
    } else null
    setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    compoundDrawablePadding = padding.dpToPx()
}

/** Turns each phrase of the text into a link that runs its listener. */
fun TextView.makeLinks(vararg links: Pair<String, View.OnClickListener>) {
    val spannable = SpannableString(text)
    var startIndexOfLink = -1
    for (link in links) {
        val span = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = currentTextColor
                ds.isUnderlineText = true
            }

            override fun onClick(view: View) {
                link.second.onClick(view)
            }
        }
        startIndexOfLink = text.toString().indexOf(link.first, startIndexOfLink + 1)
        if (startIndexOfLink == -1) continue
        spannable.setSpan(span, startIndexOfLink, startIndexOfLink + link.first.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    movementMethod = LinkMovementMethod.getInstance()
    setText(spannable, TextView.BufferType.SPANNABLE)
}

/** Hands each web address tapped in the text to the handler instead of the browser. */
fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    val spanned = SpannableString(text)
    spanned.getSpans(0, spanned.length, URLSpan::class.java).forEach { urlSpan ->
        val start = spanned.getSpanStart(urlSpan)
        val end = spanned.getSpanEnd(urlSpan)
        spanned.removeSpan(urlSpan)
        spanned.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClicked?.invoke(urlSpan.url)
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    text = spanned
    movementMethod = LinkMovementMethod.getInstance()
}

/** Runs the handler with the new text each time it changes. */
fun EditText.setOnTextChanged(handler: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            handler(s?.toString().orEmpty())
        }
    })
}

/** Collects the flow while the owner is at least in the state given. */
fun <T> LifecycleOwner.collectFlow(flow: Flow<T>, state: Lifecycle.State = Lifecycle.State.STARTED, collector: suspend (T) -> Unit) {
    lifecycleScope.launch {
        repeatOnLifecycle(state) {
            flow.collect { collector(it) }
        }
    }
}

/** Collects the flow while the owner is started, dropping a value when a newer one comes. */
fun <T> LifecycleOwner.collectLatestLifecycleFlow(flow: Flow<T>, collector: suspend (T) -> Unit) {
    lifecycleScope.launch {
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            flow.collectLatest(collector)
        }
    }
}

/** The permissions the BLE scan needs on this Android version. */
fun getBluetoothPermissions(): Array<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
    arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
} else {
    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
}

fun Context.isBluetoothPermissionGranted(): Boolean = getBluetoothPermissions().all {
    ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
}

/** True when the app of that package is installed and enabled. */
fun Context.isAppEnabled(packageName: String): Boolean = try {
    packageManager.getApplicationInfo(packageName, 0).enabled
} catch (e: PackageManager.NameNotFoundException) {
    false
}

/** The notes need the cloud: offline, this says so and returns true. */
fun Activity?.isFeatureAccessedOffline(): Boolean {
    if (this == null) return true
    if (NetworkUtility.isDeviceOnLine(this)) return false
    showErrorPopup(message = getString(R.string.no_internet_connection_retry))
    return true
}

/** Shows the error in the app's error dialog. */
fun Activity?.showErrorPopup(message: String?) {
    val activity = this as? androidx.fragment.app.FragmentActivity ?: return
    DialogUtils.showErrorDialog(
        title = activity.getString(R.string.error),
        message = message,
        positiveButtonText = activity.getString(R.string.ok),
        fragmentManager = activity.supportFragmentManager,
        activity = activity
    )
}

/** Logs an event of the notes to the activation log. */
fun Context.sendDalvazaEvent(key: String, data: String?) {
    DalvazaEventManager.getInstance(this)?.logEvent(key, DalvazaEventParam(description = data))
}

/** The name a note's attachment is kept under: its id, name and extension. */
fun prepareAttachmentFileName(id: String?, attachmentName: String?, attachmentExt: String?): String =
    listOfNotNull(id, attachmentName).joinToString("_") + (attachmentExt?.let { if (it.startsWith(".")) it else ".$it" } ?: "")

/** The folder (made if missing) under the app's files, or the file of that name in it. */
fun getInternalStoragePathOrFile(context: Context, folder: String, fileName: String? = null): File {
    val dir = File(context.filesDir, folder).apply { if (!exists()) mkdirs() }
    return if (fileName == null) dir else File(dir, fileName)
}
